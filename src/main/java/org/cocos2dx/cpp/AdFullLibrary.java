/*
 * Loads and shows one interstitial ad at a time, using a primary unit id and falling back to an
 * optional secondary id after retries on the primary fail. loadFullAd checks its gates and starts
 * a cycle. load() requests the unit chosen by mCurrentUsedId on the UI thread, and
 * FullLoadListener retries, switches units or stores the loaded ad. showFullAd shows the ad, and
 * FullShowListener releases the shown unit, notifies the game on the GL thread and starts the next
 * load. mIsFullAdLoading is static, so a cycle in progress blocks loadFullAd on every instance.
 */
package org.cocos2dx.cpp;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.cocos2dx.cpp.utils.Tools;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AdFullLibrary {
    public static int MAX_LOAD_FULL_TRY_TIMES;
    public static int MAX_LOAD_BANNER_TRY_TIMES;
    public static int MAX_FULL_TOTAL_FAIL_TIMES = 20;
    //---------------------------------------------------------------------
    private Cocos2dxActivity mContext;
    private boolean mIsAdmobSupport = true;
    /**
     * Counts cycles that ended with the secondary unit also out of retries; at
     * MAX_FULL_TOTAL_FAIL_TIMES, loadFullAd stops requesting, and any successful load resets it to
     * 0.
     */
    private int m_FullTotalFailTimes = 0;
    //---------------------------------------------------------------------
    // Full ad
    private InterstitialAd FirstAdmobUnit = null;
    private InterstitialAd SecondAdmobUnit = null;
    private String mFirstAdmobId = null;
    private String mSecondAdmobId = null;

    /**
     * Either 1 or 2; it picks which unit load() requests, where onAdLoaded stores the ad and which
     * ad showFullAd shows. It is reset to 1 when a cycle starts and after each show.
     */
    private int mCurrentUsedId = 1;
    /**
     * Retries used so far, compared with MAX_LOAD_FULL_TRY_TIMES, which is 0 unless assigned
     * (meaning no retries); reset only when switching to the secondary unit.
     */
    private int mFullLoadTimes = 0;
    /**
     * True while a loaded ad waits to be shown; it blocks new loads and enables showFullAd.
     */
    private boolean m_isFullAdFinished = false;
    private static boolean mIsFullAdLoading = false;

    private FullShowListener mFullShowListener = new FullShowListener();
    private FullLoadListener mFullLoadListener = new FullLoadListener();

    private FullCheckListener mFullCheckListener = null;

    interface FullCheckListener {
        boolean check();
    }

    public AdFullLibrary(Cocos2dxActivity context, String admobId) {
        mContext = context;
        mFirstAdmobId = admobId;
        mIsAdmobSupport = !Tools.isExcludeDevice();
    }

    private static boolean isExcludeBannerAdsDevice() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    public boolean isFullAdLoaded() {
        return m_isFullAdFinished;
    }

    /**
     * Gates in order: device support, the check listener, the total fail limit, an ad already
     * waiting and a cycle in progress. Each gate returns silently.
     */
    public void loadFullAd() {
        Tools.print("ad doRequestFullAd: " + mIsAdmobSupport);
        if (!mIsAdmobSupport){
            return;
        }

        if(mFullCheckListener != null && !mFullCheckListener.check()) {
            return;
        }

        if(m_FullTotalFailTimes >= MAX_FULL_TOTAL_FAIL_TIMES)
        {
            // full ads failed more then max fail times
            Tools.print("ad Match the full ads total fail times!");
            return;
        }

        if(m_isFullAdFinished) {
            return;
        }

        if(mIsFullAdLoading) {
            // Admob full ad is loading ...
            return;
        }

        mCurrentUsedId = 1;
        mIsFullAdLoading = true;

        Tools.print("ad doRequestFullAd start");


        load();
    }

    /**
     * The request is posted to the UI thread, and its result arrives at mFullLoadListener;
     * exceptions thrown while starting it are printed.
     */
    private void load() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mCurrentUsedId == 1) {
                        // A unit that already holds an ad is not requested again; the cycle ends
                        // so that a later one can start.
                        if(FirstAdmobUnit != null) {
                            mIsFullAdLoading = false;
                            return;
                        }

                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(mContext, mFirstAdmobId, adRequest, mFullLoadListener);
                    } else {
                        if(SecondAdmobUnit != null) {
                            mIsFullAdLoading = false;
                            return;
                        }

                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(mContext, mSecondAdmobId, adRequest, mFullLoadListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Consulted by both loadFullAd and showFullAd; a false result blocks either call.
     */
    public void setFullCheckListener(FullCheckListener checkListener) {
        this.mFullCheckListener = checkListener;
    }

    public void setSecondaryUnitIds(String bannerId) {
        this.mSecondAdmobId = bannerId;
    }

    /**
     * The loaded flag is checked on the caller's thread and again on the UI thread. Afterwards the
     * flag and unit choice are cleared even if neither unit held an ad, so a later loadFullAd can
     * start a new cycle.
     */
    public void showFullAd() {

        if(mFullCheckListener != null && !mFullCheckListener.check()) {
            return;
        }

        if(!m_isFullAdFinished) {
            return;
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_isFullAdFinished) {
                    if(mCurrentUsedId == 1 && FirstAdmobUnit != null) {
                        FirstAdmobUnit.show(mContext);
                    } else if(mCurrentUsedId == 2 && SecondAdmobUnit != null)
                    {
                        SecondAdmobUnit.show(mContext);
                    }
                }

                m_isFullAdFinished = false;
                mCurrentUsedId = 1;
            }
        });
    }

    class FullLoadListener extends InterstitialAdLoadCallback {
        /**
         * Example with MAX_LOAD_FULL_TRY_TIMES 2 and a secondary id: the primary fails three times
         * (count 0→1→2), then the cycle switches to unit 2 and resets the count. The secondary
         * then fails three times, and the last failure increments m_FullTotalFailTimes and ends
         * the cycle.
         */
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            Log.e("QQQ ", "Error: load full ad " + adError.c());
            m_isFullAdFinished = false;

            // With a secondary id, the loading flag stays set through primary failures so the
            // switch can proceed; it clears only when the secondary unit fails.
            if(mSecondAdmobId == null || mSecondAdmobId.isEmpty()) {
                mIsFullAdLoading = false;
                FirstAdmobUnit = null;
            } else {
                if(mCurrentUsedId == 1) {
                    FirstAdmobUnit = null;
                } else {
                    mIsFullAdLoading = false;
                    SecondAdmobUnit = null;
                }
            }

            if(mFullLoadTimes < MAX_LOAD_FULL_TRY_TIMES) {
                mFullLoadTimes++;

                Tools.print("full ad try to load " + mFullLoadTimes + " time...");
                load();
                return;
            }
            
            if(mCurrentUsedId == 2) {
                ++ m_FullTotalFailTimes;
            }

            if(mCurrentUsedId == 2 || mSecondAdmobId == null || mSecondAdmobId.isEmpty()) {
                return;
            }

            // switch to the secondary unit
            mCurrentUsedId = 2;
            mFullLoadTimes = 0;
            Tools.print("full ad change to secondary unit ...");
            load();
        }

        /**
         * The flags update on the callback's thread, while the ad is stored on the UI thread under
         * the current mCurrentUsedId and given the show callback.
         */
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            Tools.print("an ad is loaded");
            m_FullTotalFailTimes = 0;
            mIsFullAdLoading = false;
            m_isFullAdFinished = true;
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mCurrentUsedId == 1) {
                        FirstAdmobUnit = ad;
                        FirstAdmobUnit.setFullScreenContentCallback(mFullShowListener);
                    } else {
                        SecondAdmobUnit = ad;
                        SecondAdmobUnit.setFullScreenContentCallback(mFullShowListener);
                    }
                }
            });
        }
    }


    class FullShowListener extends FullScreenContentCallback {
        @Override
        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
            Tools.print("full ad failed to show.");
            // Releases the unit that failed and requests the next ad, as a shown one does.
            if(FirstAdmobUnit != null) {
                FirstAdmobUnit = null;
            } else {
                SecondAdmobUnit = null;
            }
            loadFullAd();
        }

        @Override
        public void d() {
            Tools.print("full ad was shown.");
            // Releases the unit that was used so load() will request it again. showFullAd has
            // already reset mCurrentUsedId, so the unit still held is the one that was shown.
            if(FirstAdmobUnit != null) {
                FirstAdmobUnit = null;
            } else {
                SecondAdmobUnit = null;
            }

            // The game is notified on the GL thread, while the next load is posted to the UI
            // thread.
            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    FunctionLibrary.onInterstitialClosed();
                }
            });

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadFullAd();
                }
            });
        }

        /**
         * Only logs; releasing the unit and reloading happen in d().
         */
        @Override
        public void a() {
            Tools.print("full ad was dismissed.");

        }
    }
}
