/*
 * Manages one bottom-centered banner ad view inside a FrameLayout supplied by the host.
 * initBannerLib must run first: it stores the activity and container and computes the ad size once
 * from the screen width. initBannerAd or loadBannerAd then creates the view, and requestBanner
 * starts the load. Load results arrive in BannerAdListener, which updates the load status and
 * failure count, applies the stored visibility flag and forwards events to AdSdk and AdManager.
 * BannerPaidListener converts revenue from micros and reports it, and view work is posted to the
 * UI thread with runOnUiThread.
 */
package org.cocos2dx.cpp.AdSdk;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.Locale;

import org.cocos2dx.cpp.AttrSdk.AttrSdk;
import org.cocos2dx.cpp.Tools.FirebaseManager;

import v2.AdListener;
import v2.AdRequest;
import v2.AdSize;
import v2.AdValue;
import v2.AdView;
import v2.LoadAdError;
import v2.OnPaidEventListener;

public class AdmobBannerLibrary extends BaseBannerLibrary {

    /**
     * Read once when the class is initialized, so every instance uses the ad unit id AdManager
     * returned at that moment.
     */
    private static final String mBannerAdId = AdManager.getInstance().BannerAdId();

    private final String TAG = "AdSDK-AdMob-BannerAd";

    private Activity mActivity = null;
    private FrameLayout mFrameLayout = null;

    private AdView mAdView = null;
    /**
     * Visibility the host asked for; it is kept even before a banner loads so onAdLoaded can apply
     * it.
     */
    private boolean mIsBannerVisible = false;
    /**
     * onAdLoaded sets this to als_Loaded, and loadBannerAd resets it to als_Unload only in
     * remove-ad mode; isBannerLoaded reads it.
     */
    private AdLoadStatus mBannerAdLoadStatus = AdLoadStatus.als_Unload;

    private final BannerAdListener mBannerAdListener = new BannerAdListener();
    private final BannerPaidListener mBannerAdPaidListener = new BannerPaidListener();
    /**
     * onAdFailedToLoad increments this and onAdLoaded resets it to zero, so it counts consecutive
     * failures only.
     */
    private int mBannerTotalFailTimes = 0;
    public static int MAX_BANNER_TOTAL_FAIL_TIMES = 3;
    private int mWinWidth = 0;
    /**
     * Computed once in initBannerLib; both view-creation paths read it, so initBannerLib must run
     * before them.
     */
    private AdSize mAdSize = null;

    /**
     * 准备好Banner 广告
     */
    @Override
    protected void initBannerAd() {
        // The view hierarchy may only be changed on the UI thread, so all of the work is posted
        // there.
        mActivity.runOnUiThread(() -> {
            //销毁当前的banner view
            if (mAdView != null) {
                // Detaching and destroying the old view before creating a new one keeps a single
                // banner in the container.
                mFrameLayout.removeView(mAdView);
                mAdView.destroy();
            }

            mAdView = new AdView(mActivity);
            mAdView.setAdUnitId(mBannerAdId);

            mAdView.setAdSize(mAdSize);

            // The layout size equals the ad size in pixels, anchored at the bottom center of the
            // container.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    mAdSize.getWidthInPixels(mActivity),
                    mAdSize.getHeightInPixels(mActivity));
            layoutParams.gravity = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            mAdView.setLayoutParams(layoutParams);
            mAdView.setAdListener(mBannerAdListener);
            mFrameLayout.addView(mAdView);
        });
    }

    /**
     * Converts the screen width to dp, for example 1080 px at density 2.75 gives 392 dp. On a
     * Chromebook the width comes from the height instead: 1600 px becomes 1600*720/1280 = 900,
     * times 1.2 = 1080 px, and at density 2 that gives 540 dp.
     */
    private AdSize getAdSize(){
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        mWinWidth = outMetrics.widthPixels;
        float winWidth = mWinWidth;

        if(AdManager.getInstance().isChromeBook()) {
            float winHeight = outMetrics.heightPixels;
            //按屏幕的720P 做映射
            winWidth = winHeight * 720.0f / 1280.0f;

            //Chromebook
            //再扩大1.2倍
            winWidth *=  1.2f;
        }
        // The cast truncates toward zero.
        int adWidth = (int) (winWidth / outMetrics.density);
        return AdSize.c(mActivity, adWidth);
    }

    @Override
    protected void initBannerLib(Activity activity, FrameLayout frameLayout) {
        mActivity = activity;
        mFrameLayout =frameLayout;

        // Must follow the assignment of mActivity, because getAdSize reads that activity's window
        // manager.
        mAdSize = getAdSize();
    }

    @Override
    protected boolean isBannerAdVisible() {
        return mIsBannerVisible;
    }

    @Override
    protected boolean isBannerLoaded() {
        return mBannerAdLoadStatus == AdLoadStatus.als_Loaded;
    }

    /**
     * Always false, so callers cannot tell when a request is in flight.
     */
    @Override
    protected boolean isBannerLoading() {
        //mad 暂不处理 Loading 状态
        return false;
    }

    @Override
    protected float getAdHeight() {
         // Scales the ad height by the ratio of screen width to ad width, giving the height the
         // banner would have at full screen width. For example, with an ad of 1000 by 150 px and a
         // screen 1080 px wide, the scale is 1000/1080 and the result is about 162.
         return mAdSize.getHeightInPixels(mActivity) / (mAdSize.getWidthInPixels(mActivity) / (float)mWinWidth);
    }

    @Override
    protected void setAmazonBannerAd(String amazonBannerAd) {
        Log.d(TAG, "Admob mediation doesn't support Amazon!");

    }

    /**
     * 请求Banner Ad
     * 回调 onAdLoaded()； 广告加载成功
     * 回调 onAdFailedToLoad()；广告加载失败
     */
    @Override
    protected void loadBannerAd() {
        // Without an activity no view can be created, so control passes to AdManager's next load.
        if (mActivity == null) {
            AdManager.getInstance().loadNextAd();
            return;
        }

        mActivity.runOnUiThread(() -> {
            // In remove-ad mode no request is made; the status is reset and the failure is
            // reported with code -1.
            if (AdManager.getInstance().getRemoveAdMode()) {
                mBannerAdLoadStatus = AdLoadStatus.als_Unload;
                AdSdk.onBannerAdLoadFailed(-1);
                return;
            }
            // When offline this returns silently, with no failure callback and no status change.
            if (!AdManager.getInstance().isConnectNetwork()) {
                return;
            }
            // While an open ad is loading, the banner is registered with AdManager through
            // addRequestAd instead of loading now.
            if (AdManager.getInstance().isOpenAdLoading()) {
                AdManager.getInstance().addRequestAd("BannerAd");
                return;
            }
            // A view is created only when none exists, for example after removeBannerAd; an
            // existing view is reused for the new request.
            if (mAdView == null) {
                mAdView = new AdView(mActivity);
                mAdView.setAdUnitId(mBannerAdId);

                mAdView.setAdSize(mAdSize);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        mAdSize.getWidthInPixels(mActivity),
                        mAdSize.getHeightInPixels(mActivity));
                layoutParams.gravity = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                mAdView.setLayoutParams(layoutParams);
                mAdView.setAdListener(mBannerAdListener);
                mFrameLayout.addView(mAdView);
            }

            requestBanner();
        });
    }

    /**
     * Posts to the UI thread again, so when called from a UI runnable it runs after the current
     * one. Exceptions from building or loading the request are caught and printed, and no failure
     * callback follows.
     */
    private void requestBanner() {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                try {
                    Log.d(TAG, "Banner Ad Start to load");
                    FirebaseManager.logAdEvent("ad_load_start", "Banner");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * 销毁 Banner ad
     */
    @Override
    protected void removeBannerAd() {
        // mAdView is set to null so the next loadBannerAd builds a fresh view; the load status is
        // left unchanged.
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mAdView != null) {
                    mFrameLayout.removeView(mAdView);

                    mAdView.destroy();
                    mAdView = null;
                }
            });
        }

    }

    /**
     * 显示 Banner ad
     */
    @Override
    protected void showBannerAd(boolean visible) {
        // Stored before the activity check, so the flag survives an early return and onAdLoaded
        // can still apply it.
        mIsBannerVisible = visible;

        if (mActivity == null) {
            Log.e(TAG, "showBannerAd: mActivity is Empty!" );
            return;
        }

        mActivity.runOnUiThread(() -> {
            // In remove-ad mode nothing is shown, and AdManager is asked to load its next ad.
            if (AdManager.getInstance().getRemoveAdMode()) {
                AdManager.getInstance().loadNextAd();
                return;
            }
            if (mAdView == null) {
                return;
            }

            // If the banner has not loaded yet, onAdLoaded applies the visibility later.
            if (!isBannerLoaded()) {
                return;
            }

            if (mIsBannerVisible) {
                FirebaseManager.logAdEvent("ad_show_start", "Banner");
            }

            // GONE rather than INVISIBLE, so a hidden banner takes no layout space.
            mAdView.setVisibility(mIsBannerVisible ? View.VISIBLE :View.GONE);
            if (visible) {
                AdSdk.onBannerAdShown();
            }
        });
    }

    class BannerAdListener extends AdListener {

        /**
         * 当广告不再遮挡时调用
         */
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Closing the ad registers a new banner request with AdManager.
            AdManager.getInstance().addRequestAd("BannerAd");
        }

        /**
         * 当加载广告失败时调用
         *
         * @param loadAdError 加载尝试收到的此错误的说明
         */
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            Log.e(TAG, "Banner Ad load listener: Banner Ad load failed: " + loadAdError.getMessage());
            FirebaseManager.logAdFailEvent("ad_load_fail", "Banner", loadAdError.getCode(), loadAdError.getMessage());
            // AdSdk hears of every failure, but loadNextAd is called only once the threshold is
            // reached. With a limit of 3, failures one and two only notify AdSdk, while the third
            // and every later one also call loadNextAd.
            mBannerTotalFailTimes ++;
            Log.d(TAG, String.format(Locale.getDefault(), "Banner Ad load failed total times: %d", mBannerTotalFailTimes));

            if(mBannerTotalFailTimes >= MAX_BANNER_TOTAL_FAIL_TIMES) {
                Log.d(TAG, "Banner Ad load failed too many times. Stop loading Banner Ad");
                AdManager.getInstance().loadNextAd();
            }

            AdSdk.onBannerAdLoadFailed(loadAdError.getCode());
        }

        /**
         * 当显示覆盖应用程序的广告时调用
         * Banner无全屏效果， 此方法无效
         */
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        /**
         *在广告被点击时调用
         */
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            Log.d(TAG, "Banner Ad Click");
            // Passes the value of d() from the loaded adapter's response info to AdSdk.
            AdSdk.onBannerAdClicked(mAdView.getResponseInfo().getLoadedAdapterResponseInfo().d());
        }

        /**
         * 在广告成功加载时调用
         */
        @Override
        public void onAdLoaded() {// 当广告成功加载时调用
            super.onAdLoaded();
            Log.d(TAG, "Banner Ad load Success");
            // Resetting here makes the threshold count consecutive failures only.
            mBannerTotalFailTimes = 0;
            mBannerAdLoadStatus = AdLoadStatus.als_Loaded;
            if (mAdView != null) {
                // The paid listener is attached on each successful load.
                mAdView.setOnPaidEventListener(mBannerAdPaidListener);
            }

            // AdManager moves on first, then AdSdk learns of the load; visibility follows the
            // stored flag, and a shown event is sent only when the banner is visible.
            AdManager.getInstance().loadNextAd();
            AdSdk.onBannerAdLoaded();
            mAdView.setVisibility(mIsBannerVisible ? View.VISIBLE :View.GONE);
            if (mIsBannerVisible) {
                AdSdk.onBannerAdShown();
            }
        }

        /**
         * 在记录广告印象时调用
         */
        @Override
        public void onAdImpression() {
            super.onAdImpression();
            Log.d(TAG, "Banner Ad Impression");
            AdSdk.onBannerAdImpression(mAdView.getResponseInfo().getLoadedAdapterResponseInfo().d());
        }
    }

    /**
     * 收益回调
     */
    class BannerPaidListener implements OnPaidEventListener {

        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            // Converts micros to currency units, for example 2500 micros gives 0.0025.
            double revenue = adValue.getValueMicros() / 1000000.0;
            Log.d(TAG, String.format(Locale.getDefault(), "Banner onPaidEvent: %f %s", revenue, adValue.getCurrencyCode()));

            // A zero or negative value is logged as a separate event and is still reported below.
            if (revenue <= 0) {
                FirebaseManager.logNullParamEvent("adb_paid_0");
            }

            // With a view, revenue goes to Firebase, AttrSdk and AdSdk. Without one, only Firebase
            // is called, with empty adapter and unit id strings.
            if (mAdView != null) {
                FirebaseManager.logAdRevenue(
                        "admob",
                        mAdView.getResponseInfo().getLoadedAdapterResponseInfo().d(),
                        "banner",
                        mAdView.getAdUnitId(),
                        adValue.getValueMicros() / 1000000.0d,
                        adValue.getCurrencyCode(),
                        "banner"
                );
                AttrSdk.trackAdRevenue(
                        mAdView.getResponseInfo().getLoadedAdapterResponseInfo().d(),
                        "admob",
                        "banner",
                        mAdView.getAdUnitId(),
                        adValue.getValueMicros() / 1000000.0d,
                        adValue.getCurrencyCode()
                );

                AdSdk.onPaidEvent(
                        revenue,
                        adValue.getCurrencyCode(),
                        "banner",
                        mAdView.getResponseInfo().getLoadedAdapterResponseInfo().d()
                );
            } else {
                Log.e(TAG, "mAdView is Null!");

                FirebaseManager.logAdRevenue(
                        "admob",
                        "",
                        "banner",
                        "",
                        adValue.getValueMicros() / 1000000.0d,
                        adValue.getCurrencyCode(),
                        "banner"
                );
            }
        }
    }

    /**
     * The host must forward its pause and resume lifecycle here; both calls do nothing when there
     * is no view.
     */
    public void onPause() {
        if(mAdView != null) {
            mAdView.pause();
        }
    }

    public void onResume() {
        if(mAdView != null) {
            mAdView.resume();
        }
    }
}
