/*
 * Adapts the Singular attribution SDK to the IAttrManager interface, sending events and revenue to
 * the Singular facade and copying events to Firebase. The Activity-based initialize must run
 * first. It stores the verbose flag as debugMode, builds the config, registers applyAttribution as
 * the attribution callback, starts the SDK, and then turns tracking off if the device's locale
 * country is in excludedCountries. When attribution arrives, the network and campaign are stored
 * through BaseSdk and reported to Firebase. Every revenue call passes its amount through
 * adjustRevenueForDebug.
 */
package com.bravebex.gamesdk.attribution.singularadapter;

import singularsdk.AdRevenueData;
import singularsdk.SingularConfig;
import singularsdk.SingularSdkFacade;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.bravebex.gamesdk.core.attribution.IAttrManager;
import com.bravebex.gamesdk.core.base.BaseSdk;
import com.bravebex.gamesdk.core.firebase.FirebaseSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import attrsupport.CountrySet;
import attrsupport.SingularAttrManagerHolder;

public class SingularAttrManager implements IAttrManager {
    private static final String TAG = "AttrSDK-Singular";
    private static final String KEY_ATTR_NETWORK = "attr_network";
    private static final String KEY_ATTR_CAMPAIGN = "attr_campaign";
    /**
     * Static, so it is shared by all instances. It is read only inside initialize, so countries
     * added after initialization have no effect on that session.
     */
    public static final CountrySet excludedCountries = new CountrySet();

    public static SingularAttrManager getInstance() {
        return SingularAttrManagerHolder.INSTANCE;
    }

    /**
     * Set from isVerbose in the Activity initialize. When true, adjustRevenueForDebug replaces
     * each revenue amount.
     */
    public boolean debugMode = false;

    /**
     * A missing, null or empty value is stored as "unknown". For example, {"network": "X"} stores
     * network "X" and campaign "unknown".
     */
    public final void applyAttribution(Map attributionData) {
        Log.d(TAG, "initialize: The attributionData is " + attributionData);
        String network = "unknown";
        if (attributionData != null && attributionData.containsKey("network")) {
            Object networkObj = attributionData.get("network");
            if (networkObj != null) {
                String networkStr = networkObj.toString();
                if (!networkStr.isEmpty()) {
                    network = networkStr;
                }
            }
        }
        BaseSdk.setStringForKey(KEY_ATTR_NETWORK,network);
        String campaign = "unknown";
        if (attributionData != null && attributionData.containsKey("campaign_name")) {
            Object campaignObj = attributionData.get("campaign_name");
            if (campaignObj != null) {
                String campaignStr = campaignObj.toString();
                if (!campaignStr.isEmpty()) {
                    campaign = campaignStr;
                }
            }
        }
        BaseSdk.setStringForKey(KEY_ATTR_CAMPAIGN,campaign);
        Bundle attr = new Bundle();
        // Firebase gets the raw value whenever the key exists. With {"network": ""} the stored
        // string is "unknown", but user_channel and the bundle get "". A null value falls back to
        // the local default through Objects.toString.
        if (attributionData != null) {
            if (attributionData.containsKey("network")) {
                FirebaseSdk.setUserProperty("user_channel", Objects.toString(attributionData.get("network"), network));
                attr.putString("network",Objects.toString(attributionData.get("network"), network));
            }
            if (attributionData.containsKey("campaign_name")) {
                FirebaseSdk.setUserProperty("user_campaign", Objects.toString(attributionData.get("campaign_name"), campaign));
                attr.putString("campaign",Objects.toString(attributionData.get("campaign_name"), campaign));
            }
        }
        // A null map, or a map with neither key, leaves the bundle empty, so traffic_empty is
        // logged instead of traffic.
        if (!attr.isEmpty()) {
            FirebaseSdk.logEvent("traffic", attr);
        }else {
            Log.d(TAG, "initialize: attribution is empty!");
            FirebaseSdk.logEvent("traffic_empty");
        }
    }

    @Override
    public void initialize(Application application, String appId, String key, boolean isVerbose) {
        // Only logs an error. The SDK never starts through this overload, and no attribution
        // callback is registered.
        Log.e(TAG, "initialize: Singular AttrManager doesn't support this initialize method, use the other initialize method instead.");
    }

    @Override
    public void initialize(Activity mainActivity, String apiKey, String secret, boolean isVerbose) {
        this.debugMode = isVerbose;
        Log.d(TAG, "initialize: start to initialize singular!");
        SingularConfig config = new SingularConfig(apiKey, secret);
        // Logging is on if either the global log flag or the verbose argument is set.
        if (BaseSdk.isNeedShowLog() || isVerbose) {
            config.enableLogging().setLogLevel(1);
        }

        // Attached to the config before init, so it is part of what init receives.
        config.setAttributionCallback(this::applyAttribution);

        SingularSdkFacade.init(mainActivity, config);

        // Countries in the exclusion set get tracking switched off
        String country = mainActivity.getResources().getConfiguration().locale.getCountry();
        // The country check runs after init. Tracking is started first and then disabled for
        // excluded countries.
        if (excludedCountries.contains(country)) {
            SingularSdkFacade.setTrackingEnabled(false);
        }

    }

    @Override
    public void trackAdRevenue(String ad_format, String ad_platform, String ad_id, String ad_unit, double revenue, String currency) {
        double finalRevenue = adjustRevenueForDebug(revenue);
        AdRevenueData adRevenueData;
        // ad_platform must not be null. Admob keeps the caller's currency. Any other platform is
        // labelled AppLovin and always reported in "USD", whatever currency was passed in.
        if (ad_platform.equalsIgnoreCase("admob")) {
            adRevenueData = new AdRevenueData("Admob", currency, finalRevenue);
        } else {
            adRevenueData = new AdRevenueData("AppLovin", "USD", finalRevenue);
        }
        SingularSdkFacade.adRevenue(adRevenueData);
    }

    @Override
    public void trackEvent(String eventName) {
        // The same event name goes to both Singular and Firebase, with no parameters.
        SingularSdkFacade.event(eventName);
        FirebaseSdk.logEvent(eventName);
    }

    @Override
    public void trackPurchaseRevenue(double amount, String currency) {
        Log.w(TAG, "trackPurchaseRevenue: Recommend to track iap revenue by the other trackPurchaseRevenue method");
        // Warns on every call, then reports the amount, adjusted for debug mode.
        SingularSdkFacade.revenue(currency, adjustRevenueForDebug(amount));
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> values) {
        // Nothing is sent to either backend when the name or the values are null or empty.
        if (eventName == null || eventName.isEmpty() || values == null || values.isEmpty()) {
            Log.w(TAG, "trackEvent: Event name or event values are empty");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            try {
                // An entry that JSONObject rejects is logged and skipped, and the remaining
                // entries are still sent.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Log.e(TAG, "trackEvent: Unable to put key " + entry.getKey(), e);
            }
        }
        SingularSdkFacade.eventWithArgs(eventName,jsonObject);

        Bundle bundle = new Bundle();
        // A second pass over the same map builds the Firebase bundle using each value's runtime
        // type.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                 bundle.putString(key, value.toString());
            }
        }

        FirebaseSdk.logEvent(eventName, bundle);
    }

    @Override
    public void trackPurchaseRevenue(double amount, String currency, Object additionalParameters) {
        // additionalParameters is passed to Singular unchanged. Only the amount is adjusted for
        // debug mode.
        SingularSdkFacade.revenueWithProperties(currency, adjustRevenueForDebug(amount), additionalParameters);
    }

    /**
     * Outside debug mode the amount is returned unchanged. In debug mode every amount becomes
     * 0.01: 2.5 is logged and replaced, while 0.01 is returned without a log line.
     */
    public final double adjustRevenueForDebug(double revenue) {
        if (!debugMode) {
            return revenue;
        }
        double mockRevenue = 0.01;
        if (revenue != mockRevenue) {
            Log.d(TAG, "Debug mode revenue override. original=" + revenue + ", override=" + mockRevenue);
        }
        return mockRevenue;
    }
}
