/*
 * Places one banner AdView in a given FrameLayout and loads it from a primary unit id, switching
 * once to a secondary unit id if a load fails before any banner has arrived. loadBannerAd starts a
 * single load cycle. requestBanner runs on the UI thread, builds the view and requests an ad, and
 * BannerListener reacts to the results. Alignment, top/bottom position and visibility set by the
 * game are kept in fields, so they can be applied once the view exists or a banner arrives.
 * onPause, onResume and onDestroy forward the activity lifecycle to the current view.
 */
package org.cocos2dx.cpp;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import org.cocos2dx.cpp.utils.Tools;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AdBannerLibrary {
    public static int MAX_LOAD_FULL_TRY_TIMES;
    public static int MAX_LOAD_BANNER_TRY_TIMES;
    public static int MAX_FULL_TOTAL_FAIL_TIMES = 20;

    //---------------------------------------------------------------------
    private Cocos2dxActivity mContext;
    /**
     * Fixed in the constructor from Tools.isExcludeDevice; when false, loadBannerAd returns before
     * anything is created.
     */
    private boolean mIsAdmobSupport = true;
    private FrameLayout mFrameTarget = null;

    private String mFirstAdmobId = null;
    private String mSecondAdmobId = null;

    //---------------------------------------------------------------------
    // Banner ad
    private AdView mAdView = null;
    /**
     * 1 selects mFirstAdmobId and 2 selects mSecondAdmobId when requestBanner builds a view; it is
     * moved to 2 at most once, and nothing in this class sets it back.
     */
    private int mCurrentUsedId = 1;
    /**
     * Layout params of the current view, shared with the alignment and position setters; null
     * until requestBanner first builds a view.
     */
    private FrameLayout.LayoutParams mLayoutInfo;
    private boolean m_isBannerAtTop = false;
    /**
     * Set by the first banner received and never cleared here; once true, load failures are
     * ignored and o() no longer re-applies layout.
     */
    private boolean mIsBannerLoaded = false;

    //标志位，用于判断是否调用显示/隐藏banner
    private boolean mBannerVisible = false;
    /**
     * Lets loadBannerAd start only once; the setters and onDestroy also do nothing until it is
     * true.
     */
    private boolean mIsBannerStartLoaded = false;
    private int mBannerLoadTimes = 0;
    private AdSize mBannerAdSize = AdSize.i;
    /**
     * Horizontal gravity, combined with TOP or BOTTOM whenever the layout gravity is rebuilt.
     */
    private int mHorizontalPos = Gravity.CENTER_HORIZONTAL;

    /**
     * Optional gate consulted by loadBannerAd; a false result skips only that call, so a later
     * call can try again.
     */
    private BannerCheckListener mBannerCheckListener = null;

    interface BannerCheckListener {
        boolean check();
    }

    private BannerListener mBannerListener = new BannerListener();

    /**
     * Stores the activity, the container the banner is added to and the primary unit id; the
     * secondary id arrives later through setSecondaryUnitIds.
     */
    public AdBannerLibrary(Cocos2dxActivity context, FrameLayout layout, String bannerId) {
        mContext = context;
        mFrameTarget = layout;
        mFirstAdmobId = bannerId;

        mIsAdmobSupport = !Tools.isExcludeDevice();
    }

    private static boolean isExcludeBannerAdsDevice() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    private static AdRequest getAdRequest(boolean forAdmob) {
        return new AdRequest.Builder().build();
    }

    /**
     * Converts the screen width from pixels to dp by dividing by density (for example 1080 px at
     * density 3.0 gives 360), passes it with the activity to AdSize.a and keeps the result in
     * mBannerAdSize, which getBannerWidth reads.
     */
    private AdSize getBannerAdSize() {
        Display display = mContext.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        mBannerAdSize = AdSize.a(mContext, adWidth);
        Tools.print(String.format("ad getBannerAdSize: width:%d, height:%d ", mBannerAdSize.d(), mBannerAdSize.b()));
        return mBannerAdSize;
    }

    /**
     * With changeUnitId true, discards any existing view, builds a new one for the unit picked by
     * mCurrentUsedId, adds it to the container and re-applies visibility; in every case it then
     * loads an ad into mAdView. All callers post it to the UI thread because it adds and removes
     * views. Exceptions and errors are caught and printed, so nothing propagates to the runnable.
     */
    private void requestBanner(boolean changeUnitId) {
        try {
            if(changeUnitId) {
                if(mAdView != null) {
                    // The listener is detached first so the discarded view can no longer call back
                    // into this object.
                    mAdView.setAdListener(null);
                    mFrameTarget.removeView(mAdView);
                    mAdView.a();
                    mAdView = null;
                }

                mAdView = new AdView(mContext);
                mAdView.setAdUnitId((mCurrentUsedId == 1) ? mFirstAdmobId : mSecondAdmobId);
                mAdView.setAdSize(AdSize.i);

                // The height comes from getBannerViewHeight, not from the ad size.
                int height = (int)getBannerViewHeight();
                FrameLayout.LayoutParams layoutInfo = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height);
                // Provisional gravity; the stored alignment and top/bottom choice are applied only
                // when a banner arrives in o() or when a setter runs.
                layoutInfo.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                mLayoutInfo = layoutInfo;
                mAdView.setLayoutParams(layoutInfo);
                mAdView.setAdListener(mBannerListener);
                mFrameTarget.addView(mAdView);

                // Re-applies the last requested visibility to the new view, so a hide requested
                // earlier persists.
                showBannerAd(mBannerVisible);
            }

            mAdView.loadAd(getAdRequest(false));
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable tx) {
            tx.printStackTrace();
        }
    }

    private void updateLayout(FrameLayout.LayoutParams lp) {
        if (mAdView != null){
            mAdView.setLayoutParams(lp);
        }
    }

    /**
     * Returns 0 until a view exists; otherwise the value comes from mBannerAdSize.e with the
     * activity. mBannerAdSize keeps its initial value unless getBannerAdSize has been called.
     */
    public float getBannerWidth() {
        float rets = 0f;
        if(mContext != null && mAdView != null) {
            AdSize bannerSize = mBannerAdSize;
            rets = (float) bannerSize.e(mContext);
        }
        return rets;
    }

    /**
     * Reports the fixed view height in pixels, not a value taken from the loaded ad.
     */
    public float getBannerHeight() {
        return getBannerViewHeight();
    }

    public boolean isBannerLoaded() {
        return mIsBannerLoaded;
    }

    /**
     * One shared listener serves every view that requestBanner builds; callbacks that touch views
     * post that work to the UI thread.
     */
    class BannerListener extends AdListener {
        /**
         * Tears down the current view with onDestroy, then posts a rebuild that uses the same
         * mCurrentUsedId.
         */
        @Override
        public void k() {
            super.k();
            onDestroy();
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestBanner(true);
                }
            });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            // Once any banner has been received, later failures neither log nor switch units.
            if(mIsBannerLoaded) {
                return;
            }

            Log.e("QQQ", "Banner load Ads Fail: " + adError.toString());

            // When the secondary unit is already in use, or no secondary id was given, this
            // failure is not retried here and the view stays empty.
            if(mCurrentUsedId == 2 || mSecondAdmobId == null || mSecondAdmobId.isEmpty())
            {
                return;
            }

            // switch to the secondary unit
            mCurrentUsedId = 2;
            Tools.print("ad change to secondary banner unit ...");
            // The rebuild is posted because requestBanner replaces views in the container.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestBanner(true);
                }
            });
        }

        @Override
        public void t() {
            super.t();
        }

        /**
         * Only the first call does work. It marks the banner loaded, then on the UI thread re-lays
         * out the container and applies the stored alignment, top/bottom choice and visibility.
         */
        @Override
        public void o() {
            super.o();
            if(!mIsBannerLoaded) {
                mIsBannerLoaded = true;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.print(String.format("ad banner recv for unit id: %s !", mAdView.getAdUnitId()));
                        mFrameTarget.requestLayout();
                        // Example: mHorizontalPos LEFT with m_isBannerAtTop true gives LEFT|TOP.
                        mLayoutInfo.gravity = mHorizontalPos | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
                        mAdView.setLayoutParams(mLayoutInfo);
                        showBannerAd(mBannerVisible);
                    }
                });
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }
    }

    /**
     * mIsBannerStartLoaded is set before the primary id is checked, so with a null or empty
     * primary id nothing loads and every later call also returns early.
     */
    public void loadBannerAd() {
        Tools.print("ad startLoadAds: " + mIsAdmobSupport);
        if (!mIsAdmobSupport){
            return;
        }

        if(mBannerCheckListener != null && !mBannerCheckListener.check()) {
            return;
        }

        if(mIsBannerStartLoaded) {
            return;
        }
        mIsBannerStartLoaded = true;
        Tools.print("ad startLoadAds start");

        if(mFirstAdmobId != null && !mFirstAdmobId.isEmpty())
        {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestBanner(true);
                }
            });
        }
    }

    /**
     * Called when leaving the activity
     */
    public void onPause() {
        // Forwards to the current view only if requestBanner has built one.
        if (mAdView != null) {
            mAdView.c();
        }
    }

    /**
     * Called when returning to the activity
     */
    public void onResume() {
        if (mAdView != null) {
            mAdView.d();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    public void onDestroy() {
        // Releases the view the same way requestBanner does. The start and loaded flags stay set,
        // so loadBannerAd will not start again on this instance.
        if(!mIsBannerStartLoaded) {
            return;
        }

        if (mAdView != null) {
            mAdView.setAdListener(null);
            mFrameTarget.removeView(mAdView);
            mAdView.a();
            mAdView = null;
        }
    }

    /**
     * The choice is stored even without a view, so o() applies it later; with a view, the gravity
     * update is posted to the UI thread.
     */
    public void setBannerIsTop(final boolean bannerIsTop) {
        if(!mIsBannerStartLoaded) {
            return;
        }

        this.m_isBannerAtTop = bannerIsTop;
        if(mAdView == null) {
            return;
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int gravity = m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM;
                mLayoutInfo.gravity = mHorizontalPos | gravity;
                updateLayout(mLayoutInfo);
            }
        });
    }

    /**
     * @param pos : Left==0, Center==1, Right==2, Fill==3
     */
    public void setHorizontalAlignment(final int pos) {
        if(!mIsBannerStartLoaded) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Values outside 0..3 leave mHorizontalPos unchanged, but the gravity below is
                // still re-applied.
                switch (pos) {
                    case 0:
                        mHorizontalPos = Gravity.LEFT;
                        updateLayout(mLayoutInfo);
                        break;
                    case 1:
                        mHorizontalPos = Gravity.CENTER;
                        break;
                    case 2:
                        mHorizontalPos = Gravity.RIGHT;
                        break;
                    case 3:
                        mHorizontalPos = Gravity.FILL_HORIZONTAL;
                        break;
                }

                // Without a banner view yet the position is kept for the load handler to apply.
                if (mLayoutInfo == null) {
                    return;
                }
                mLayoutInfo.gravity = mHorizontalPos | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
                updateLayout(mLayoutInfo);
            }
        });
    }

    /**
     * Show Banner Ads
     */
    public void showBannerAd(boolean visible) {
        // Stored before the guards, so the choice survives until requestBanner or o() applies it.
        mBannerVisible = visible;
        if(!mIsBannerStartLoaded) {
            return;
        }

        if(mAdView == null) {
            return;
        }

        Tools.print("ad setBannerVisible: " + mBannerVisible);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    // GONE rather than INVISIBLE, so the hidden banner takes no layout space.
                    int visible = mBannerVisible ? View.VISIBLE : View.GONE;
                    mAdView.setVisibility(visible);

                    if (mBannerVisible && mIsBannerLoaded) {
                    }
                }
            }
        });
    }

    /**
     * Returns 50 dp in pixels plus one; for example, density 2.0 gives 101.0, which requestBanner
     * truncates to 101.
     */
    protected float getBannerViewHeight() {
        DisplayMetrics rDm = mContext.getApplicationContext().getResources().getDisplayMetrics();

        float bannerHeight = 50 * rDm.density + 1f;

        Log.d("QQQ", "getBannerViewHeight " + bannerHeight);
        return bannerHeight;
    }

    public void setBannerCheckListener(BannerCheckListener checkListener) {
        this.mBannerCheckListener = checkListener;
    }

    /**
     * Read only when a load fails, so it takes effect if set before the first failure on the
     * primary unit.
     */
    public void setSecondaryUnitIds(String bannerId) {
        this.mSecondAdmobId = bannerId;
    }
}
