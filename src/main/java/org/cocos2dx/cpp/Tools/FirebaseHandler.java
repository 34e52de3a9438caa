/*
 * Holds the app's Firebase Analytics and Remote Config instances as one shared object, created on
 * first use. Until init runs, every logging method returns without logging, and every Remote
 * Config getter returns its fallback, 1 or false. init loads defaults from an XML resource and
 * starts an asynchronous fetch and activate, so getters called before that finishes may return
 * different values than later calls. setCountryCode stores the country code and ad level that
 * doImpressionRevenue adds to each impression event; until it is called they are "" and -1.
 */
package org.cocos2dx.cpp.Tools;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import game.piano.music.tiles.challenge.R;

public class FirebaseHandler {
    private static FirebaseHandler instance;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Sent with every impression revenue event; stays "" until setCountryCode is called.
     */
    private String mCountryCode = "";
    private int mAdLevel = -1;
    public static FirebaseHandler getInstance() {
        if (instance == null) {
            instance = new FirebaseHandler();
        }
        return instance;
    }

    /**
     * The bundle is passed to Firebase unchanged, so its keys become the event's parameters.
     */
    public void doEventByBundle(String eventName, Bundle bundle){
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public void doEventByName(String eventName){
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(eventName, null);
        }
    }


    /**
     * Despite its name, level is sent as the string parameter "param_value".
     */
    public void doEventByParam(String eventName, String level){
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("param_value", level);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Adds the stored country code and ad level to the caller's values, so call setCountryCode
     * first for them to be meaningful.
     */
    public void doImpressionRevenue(double value, String currency, int precisionType,String adNetwork) {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putDouble("value", value);
        bundle.putString("currency", currency);
        bundle.putInt("precisionType", precisionType);
        bundle.putString("adNetwork", adNetwork);
        bundle.putString("CountryCode", mCountryCode);
        bundle.putInt("Ad_Level", mAdLevel);
        mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", bundle);
    }

    /**
     * The currency is always "USD", so value must already be in US dollars.
     */
    public void doTaichiEvent(String taichiName, double value) {
        if (mFirebaseAnalytics == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putDouble("value", value);
        bundle.putString("currency", "USD");
        mFirebaseAnalytics.logEvent(taichiName, bundle);
    }

    /**
     * Same logic as getIntRemoteConfig: the long is cast to int and truncated to its low 32 bits,
     * so 4294967297 becomes 1.
     */
    public int getRemoteConfig(String key) {
        int value = 1;
        try {
            if (mFirebaseRemoteConfig != null)
                value = (int) mFirebaseRemoteConfig.getLong(key);
        } catch (Exception e) {
            Tools.print("firebase getRemoteConfig error: " + e.getMessage());
        }
        return value;
    }

    /**
     * Returns false when Remote Config is unavailable or the read throws.
     */
    public boolean getBooleanRemoteConfig(String key) {
        boolean value = false;
        try {
            if (mFirebaseRemoteConfig != null)
                value = mFirebaseRemoteConfig.getBoolean(key);
        } catch (Exception e) {
            Tools.print("firebase getBooleanRemoteConfig error: " + e.getMessage());
        }
        return value;
    }

    /**
     * Analytics is always set here, but Remote Config only when a FirebaseApp exists; otherwise
     * every getter keeps returning its fallback.
     */
    public void init(Activity activity){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        if(!FirebaseApp.getApps(activity).isEmpty()){
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }

        if (mFirebaseRemoteConfig != null) {
            // Defaults are applied asynchronously, alongside the fetch below.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                boolean updated = task.getResult();
                                Tools.print("firebase Config params updated: " + updated);
                            } else {
                                Tools.print("firebase Config params updated: is fail");
                            }
                        }
                    });
        }
    }

    public double getDoubleRemoteConfig(String key) {
        // The fallback is 1, not 0, when Remote Config is unavailable or the read fails.
        double value = 1;
        try {
            if (mFirebaseRemoteConfig != null)
                value = mFirebaseRemoteConfig.getDouble(key);
        } catch (Exception e) {
            Tools.print("firebase getDoubleRemoteConfig error: " + e.getMessage());
        }
        return value;
    }

    public float getFloatRemoteConfig(String key) {
        float value = 1;
        try {
            // The double is narrowed to float, so precision beyond about seven significant digits
            // is lost.
            if (mFirebaseRemoteConfig != null)
                value = (float) mFirebaseRemoteConfig.getDouble(key);
        } catch (Exception e) {
            Tools.print("firebase getFloatRemoteConfig error: " + e.getMessage());
        }
        return value;
    }

    public int getIntRemoteConfig(String key) {
        int value = 1;
        try {
            if (mFirebaseRemoteConfig != null)
                value = (int) mFirebaseRemoteConfig.getLong(key);
        } catch (Exception e) {
            Tools.print("firebase getIntRemoteConfig error: " + e.getMessage());
        }
        return value;
    }

    /**
     * Returns the full long with no truncation, unlike the int getters.
     */
    public long getLongRemoveConfig(String key) {
        long value = 1;
        try {
            if (mFirebaseRemoteConfig != null)
                value = mFirebaseRemoteConfig.getLong(key);
        } catch (Exception e) {
            Tools.print("firebase getLongRemoveConfig error: " + e.getMessage());
        }
        return value;
    }
    public void setCountryCode(String countryCode,int adLevel){
        this.mCountryCode = countryCode;
        this.mAdLevel = adLevel;
    }
}
