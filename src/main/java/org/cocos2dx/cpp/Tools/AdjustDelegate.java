/*
 * Wraps the Adjust SDK behind one shared object: init builds a production AdjustConfig with
 * verbose logging, event buffering and background sending, attaches listeners that only log
 * results, and hands the config to Adjust.onCreate. Because the object registers itself as the
 * application's lifecycle callback, every activity resume and pause is forwarded to Adjust so
 * sessions are tracked without per-activity code. The tracking methods build an AdjustEvent or
 * AdjustAdRevenue and pass it to the static Adjust API. Three of them do so on a newly started
 * thread for each call.
 */
package org.cocos2dx.cpp.Tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

/**
 * Implements the lifecycle callbacks only to forward resume and pause to Adjust; the other
 * callbacks are empty.
 */
public class AdjustDelegate implements Application.ActivityLifecycleCallbacks {
    private static AdjustDelegate instance;
    final String TAG ="AdjustDelegate";
    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static AdjustDelegate getInstance(){
        if(instance == null){
            instance = new AdjustDelegate();
        }
        return instance;
    }
    /**
     * Call this once with the Application, since it registers lifecycle callbacks on the
     * Application and then starts the SDK with the token.
     */
    public void init(Application application,String token) {
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(application, token, environment,true);
        Log.d(TAG,"config= "+config);
        // Registered before Adjust.onCreate, so activity resumes and pauses from now on reach
        // onActivityResumed and onActivityPaused below.
        application.registerActivityLifecycleCallbacks(this);
        config.setLogLevel(LogLevel.VERBOSE);

        // Delays the SDK's first session start by 2 seconds.
        config.setDelayStart(2);

        // Buffered events are held and sent in batches instead of one request per trackEvent call.
        config.setEventBufferingEnabled(true);
        config.setSendInBackground(true);

        // Set attribution callback listener.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Each listener only writes the SDK's result to the log and changes no state.
                Log.d(TAG,"onAttributionChanged"+ attribution);
            }
        });

        // Set event success callback listener.
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                Log.d(TAG,"setOnEventTrackingSucceededListener"+ eventSuccessResponseData);
            }
        });

        // Set event failure callback listener.
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                Log.d(TAG,"setOnEventTrackingFailedListener"+ eventFailureResponseData);
            }
        });

        // Set session success callback listener.
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                Log.d(TAG,"setOnSessionTrackingSucceededListener"+ sessionSuccessResponseData);
            }
        });

        // Set session failure callback listener.
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                Log.d(TAG,"setOnSessionTrackingFailedListener"+ sessionFailureResponseData);
            }
        });
        // Must run after every setter above, because the config is read when the SDK starts.
        Adjust.onCreate(config);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }
    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Adjust counts session time between onResume and onPause, so these two calls must stay
        // paired.
        Adjust.onResume();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Adjust.onPause();
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
    /**
     * Tracks on the caller's thread, unlike the methods below.
     */
    public void logEventName(String eventName){
        AdjustEvent event = new AdjustEvent(eventName);
        Adjust.trackEvent(event);
    }
    public void logEventNameValue(String name,int idx){
        Runnable doRun = () -> {
            AdjustEvent event = new AdjustEvent("abc123");
            event.addPartnerParameter("name", "value");
            Adjust.trackEvent(event);
        };
        Thread thread = new Thread(doRun, "MyThread");
        thread.start();
    }
    public void trackAdRevenueEvent(double revenueValue,String currency){
        // Logs revenue and currency joined with no separator, so 0.5 and "USD" print as 0.5USD.
        Log.d(TAG,"yttstrackAdRevenueEvent: "+revenueValue+currency);
        Runnable doRun = () -> {
            // The revenue source is always AdMob, whatever network produced the impression.
            String source = AdjustConfig.AD_REVENUE_ADMOB;
            AdjustAdRevenue adRevenue = new AdjustAdRevenue(source);
            adRevenue.setRevenue(revenueValue, currency);
            Adjust.trackAdRevenue(adRevenue);
        };
        // Each call starts a new thread named MyThread, so two quick calls may reach Adjust in
        // either order.
        Thread thread = new Thread(doRun, "MyThread");
        thread.start();
    }
    /**
     * Tracks a revenue event on a new thread; revenueValue is paired with the currency code given
     * by the caller.
     */
    public void trackRevenueEvent(String eventName,double revenueValue,String currency){
        Runnable doRun = () -> {
            AdjustEvent adjustEvent = new AdjustEvent(eventName);
            adjustEvent.setRevenue(revenueValue, currency);
            Adjust.trackEvent(adjustEvent);
        };
        Thread thread = new Thread(doRun, "MyThread");
        thread.start();
    }
}
