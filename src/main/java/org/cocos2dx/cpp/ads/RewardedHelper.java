/*
 * Loads and shows a rewarded ad and records whether the reward was earned, which callers read
 * through getRewardState(). load() stores the ad on success and also notifies AdsJniHelper. show()
 * resets mRewardState, attaches paid-event and content callbacks, may arm a delayed fallback, and
 * presents the ad with a reward callback that sets mRewardState. Whichever of close, failure or
 * the fallback runs first clears mRewardedAd and cancels any pending fallback through
 * removeEarnRewardDelay().
 */
package org.cocos2dx.cpp.ads;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import k2.b_2;
import k2.c_2;
import k2.d_2;

import u1.a_2;
import u1.g_2;
import u1.i_2;
import u1.m_2;
import u1.n_2;
import u1.r_2;
import u1.s_2;

public class RewardedHelper extends AdHelper {
    private final Activity mActivity;
    private c_2 mRewardedAd = null;
    /**
     * Reset to false at the start of each show, then set by the reward callback or the fallback.
     * It is not reset on close, so it keeps the last show's result.
     */
    private boolean mRewardState = false;
    /**
     * Both fields are set together when the fallback is armed and cleared together by
     * removeEarnRewardDelay(), so a null in either means no fallback is pending.
     */
    Handler mEarnRewardHandler = null;
    Runnable mEarnRewardRunnable = null;
    public RewardedHelper(Activity activity){
        mActivity = activity;
    }
    private void removeEarnRewardDelay(){
        if(mEarnRewardHandler != null && mEarnRewardRunnable != null){
            mEarnRewardHandler.removeCallbacks(mEarnRewardRunnable);
            mEarnRewardHandler = null;
            mEarnRewardRunnable = null;
        }
    }
    @Override
    public String getAdapter(){
        if(mRewardedAd == null)return "";
        return getAdapterName(mRewardedAd.a());
    }

    @Override
    public boolean getRewardState() {
        return mRewardState;
    }

    @Override
    public void load() {
        if(isLoaded())return;
        if(!changeState(AdState.Loading))return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                g_2 adRequest = new g_2.a_2().c();
                final d_2 loadListener = new d_2() {
                    @Override
                    public void a(@NonNull n_2 loadAdError) {

                        doAdLoaded(false);
                    }

                    @Override
                    public void b(@NonNull c_2 rewardedAd) {
                        mRewardedAd = rewardedAd;
                        doAdLoaded(true);
                        // Called after doAdLoaded(true), and only on a successful load.
                        AdsJniHelper.doRewardAdsLoaded();
                    }
                };
                c_2.b(mActivity, mAdUnitId, adRequest, loadListener);
            }
        });
    }

    @Override
    public void show(boolean isNetworkReady) {
        // With no ad loaded, the helper reports a failed close without touching the state.
        if(mRewardedAd == null) {
            mAdListener.onClosed(false);
            return;
        }
        if(!changeState(AdState.Showing))return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRewardState = false;
                mRewardedAd.d(new r_2() {
                    @Override
                    public void a(@NonNull i_2 adValue) {
                        mEventListener.onPaidEvent(adValue,getAdapter());
                    }
                });
                // Captured before the ad is presented, because getAdapter() returns an empty
                // string once a callback clears mRewardedAd.
                final String adapterName = getAdapter();
                final m_2 FullScreenContentCallback = new m_2() {
                    @Override
                    public void a() {
                        mAdListener.onClicked();
                    }

                    @Override
                    public void b() {
                        mRewardedAd = null;
                        // Cancelling here stops the fallback from granting the reward and
                        // reporting a second close after a normal close.
                        removeEarnRewardDelay();
                        setAdsShowing(false);
                        doAdClosed(true);
                    }

                    @Override
                    public void c(@NonNull u1.a_2 adError) {
                        mRewardedAd = null;
                        removeEarnRewardDelay();
                        doAdClosed(false);
                    }

                    @Override
                    public void e() {
                        super.e();
                        setAdsShowing(true);
                    }

                };
                mRewardedAd.c(FullScreenContentCallback);
                // For Unity ads, grant the reward and close after 25s in case no callback arrives
                if(adapterName.equals("Unity")){
                    // This guard keeps at most one fallback pending; once removeEarnRewardDelay()
                    // clears the fields, a later show can arm a new one.
                    if(mEarnRewardHandler == null && mEarnRewardRunnable == null){
                        mEarnRewardRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The fallback grants the reward and reports a normal close after
                                // 25000 ms, whether or not the reward callback ran.
                                mRewardState = true;
                                mRewardedAd = null;
                                setAdsShowing(false);
                                removeEarnRewardDelay();
                                doAdClosed(true);
                            }
                        };
                        // Created inside the UI-thread runnable, so it uses that thread's Looper
                        // and the delayed runnable also runs there.
                        mEarnRewardHandler = new Handler();
                        mEarnRewardHandler.postDelayed(mEarnRewardRunnable, 25000);
                    }
                }
                mRewardedAd.e(mActivity, new s_2() {
                    @Override
                    public void b(@NonNull b_2 rewardItem) {
                        mRewardState = true;
                    }
                });
            }
        });
    }
    @Override
    public void remove() {

    }

}
