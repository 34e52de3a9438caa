/*
 * Loads and shows one full-screen ad unit over the activity, reporting results through the
 * AdHelper state hooks. load() does nothing when an ad is already loaded or when
 * changeState(AdState.Loading) is refused; otherwise it builds a request on the UI thread, and the
 * success callback stores the ad in mInterstitialAd, which show() needs. show() moves to
 * AdState.Showing, attaches paid-event and content callbacks, then presents the ad. Closing or
 * failing clears mInterstitialAd, so the next load() starts fresh.
 */
package org.cocos2dx.cpp.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import d2.a_2;
import d2.b_2;

import u1.g_2;
import u1.i_2;
import u1.m_2;
import u1.n_2;
import u1.r_2;

public class InterstitialHelper extends AdHelper {
    private final Activity mActivity;
    /**
     * Null until a load succeeds, and null again after the ad closes or fails to show; show() and
     * getAdapter() test it.
     */
    private a_2 mInterstitialAd = null;
    public InterstitialHelper(Activity activity){
        mActivity = activity;
    }

    @Override
    public String getAdapter(){
        // Returns an empty string when nothing is loaded, so callers never get null.
        if(mInterstitialAd == null)return "";
        return getAdapterName(mInterstitialAd.a());
    }

    @Override
    public void load() {
        if(isLoaded())return;
        if(!changeState(AdState.Loading))return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                g_2 adRequest = new g_2.a_2().c();
                final b_2 loadListener = new b_2() {
                    @Override
                    public void a(@NonNull n_2 loadAdError) {
                        doAdLoaded(false);
                    }

                    @Override
                    public void b(@NonNull a_2 interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        doAdLoaded(true);
                    }
                };
                a_2.b(mActivity, mAdUnitId, adRequest, loadListener);
            }
        });
    }
    @Override
    public void show(boolean isNetworkReady) {
        // Without a loaded ad, the listener is told the ad closed unsuccessfully, and no state
        // change is attempted.
        if(mInterstitialAd == null) {
            mAdListener.onClosed(false);
            return;
        }
        if(!changeState(AdState.Showing))return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both callbacks are attached before f(mActivity) presents the ad, so events
                // raised while it is shown reach them.
                mInterstitialAd.e(new r_2() {
                    @Override
                    public void a(@NonNull i_2 adValue) {
                        mEventListener.onPaidEvent(adValue,getAdapter());
                    }
                });
                final m_2 FullScreenContentCallback = new m_2() {
                    @Override
                    public void a() {
                        mAdListener.onClicked();
                    }

                    @Override
                    public void b() {
                        super.b();
                        mInterstitialAd = null;
                        // Only the normal close clears the showing flag; the failure path below
                        // calls doAdClosed(false) without it.
                        setAdsShowing(false);
                        doAdClosed(true);
                    }

                    @Override
                    public void c(@NonNull u1.a_2 adError) {
                        super.c(adError);
                        mInterstitialAd = null;
                        doAdClosed(false);
                    }

                    @Override
                    public void e() {
                        super.e();
                        setAdsShowing(true);
                    }
                };
                mInterstitialAd.c(FullScreenContentCallback);
                mInterstitialAd.f(mActivity);
            }
        });
    }
    @Override
    public void remove() {

    }
}
