/*
 * Loads and shows an app-open ad, gated by a remote config flag, a first-day check and a
 * two-minute cooldown. The constructor sets mAppOpenAdsAllowState once. load() does nothing while
 * that flag is false; otherwise it requests the ad on the UI thread and stores it on success.
 * show() presents only a loaded ad outside the cooldown, and the close and failure callbacks clear
 * the stored ad. Unlike the other helpers' show(), this one makes no state change and gives no
 * callback when it declines.
 */
package org.cocos2dx.cpp.ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Date;

import org.cocos2dx.cpp.firebase.FirebaseHandler;
import org.cocos2dx.cpp.utils.Tools;

import u1.g_2;
import u1.i_2;
import u1.m_2;
import u1.n_2;
import u1.r_2;

import w1.a_2;

public class OpenAdHelper extends AdHelper {
    private final Activity mActivity;
    private a_2 mAppOpenAd = null;
    /**
     * Computed once in the constructor and never updated, so a config change only affects a newly
     * created helper.
     */
    private boolean mAppOpenAdsAllowState = false;
    private long _appOpenCDTime = 0;
    public OpenAdHelper(Activity activity){
        mActivity = activity;
        int appOpenAdsState = FirebaseHandler.getInstance().getIntRemoteConfig("AppopenAds");
        // In test mode the first-day check is skipped and treated as false.
        boolean isFirstDay = Tools.getIsTestMode() ? false:Tools.isFristDay();
        Log.i("OpenAdHelper","AppOpen loadAppOpenAds config:"+appOpenAdsState+" first day:"+isFirstDay);
        // True only when it is not the first day and the "AppopenAds" config value is exactly 1;
        // any other value, including 0, blocks loading.
        mAppOpenAdsAllowState = (!isFirstDay && appOpenAdsState == 1) ? true:false;
    }
    // True while within 2 minutes of the last allowed show; otherwise restarts the cooldown
    private boolean isAppOpenCDTime(){
        long curTime = new Date().getTime();
        // _appOpenCDTime starts at 0, so the first call returns false and records the time. A call
        // 60 s later returns true, and a call 150 s later returns false and starts a new window.
        long diffTime = curTime - _appOpenCDTime;
        if(diffTime <= 2 * 60 * 1000){
            return true;
        }
        _appOpenCDTime = curTime;
        return false;
    }
    @Override
    public String getAdapter(){
        if(mAppOpenAd == null)return "";
        return getAdapterName(mAppOpenAd.a());
    }

    @Override
    public void load() {
        if(isLoaded())return;
        if(!mAppOpenAdsAllowState)return;
        if(!changeState(AdState.Loading))return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final a_2.a_3 loadListener = new a_2.a_3() {
                    @Override
                    public void a(n_2 loadAdError) {
                        doAdLoaded(false);
                    }

                    @Override
                    public void b(a_2 appOpenAd) {
                        mAppOpenAd = appOpenAd;
                        doAdLoaded(true);
                    }
                };
                g_2 request = new g_2.a_2().c();
                a_2.c(mActivity, mAdUnitId, request, loadListener);
            }
        });
    }

    @Override
    public void show(boolean isNetworkReady) {
        // Because of short-circuiting, isAppOpenCDTime() runs only when an ad is loaded, so the
        // cooldown restarts only for an ad that is actually shown.
        if(mAppOpenAd == null || isAppOpenCDTime())return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppOpenAd.e(new r_2() {
                    @Override
                    public void a(@NonNull i_2 adValue) {
                        mEventListener.onPaidEvent(adValue,getAdapter());
                    }
                });
                final m_2 FullScreenContentCallback = new m_2() {
                    @Override
                    public void b() {
                        mAppOpenAd = null;
                        doAdClosed(true);
                    }

                    @Override
                    public void c(u1.a_2 adError) {
                        mAppOpenAd = null;
                        doAdClosed(false);
                    }

                    @Override
                    public void e() {
                        super.e();
                    }
                };
                mAppOpenAd.d(FullScreenContentCallback);
                mAppOpenAd.f(mActivity);
            }
        });
    }

    @Override
    public void remove() {

    }
}
