/*
 * Stand-in for the Adjust SDK's AdjustConfig: keeps the app token, the environment and the
 * settings and listeners that the caller sets.
 */
package com.adjust.sdk;

import android.content.Context;

/**
 * Settings and listeners are only stored here, and this stub's Adjust.onCreate reads just the app
 * token and environment, so they change nothing, unlike the Adjust SDK, which applies them.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String AD_REVENUE_ADMOB = "admob_sdk";

    final Context mContext;
    final String mAppToken;
    final String mEnvironment;
    final boolean mAllowSuppressLogLevel;
    LogLevel mLogLevel;
    double mDelayStart;
    boolean mEventBufferingEnabled;
    boolean mSendInBackground;
    OnAttributionChangedListener mOnAttributionChangedListener;
    OnEventTrackingSucceededListener mOnEventTrackingSucceededListener;
    OnEventTrackingFailedListener mOnEventTrackingFailedListener;
    OnSessionTrackingSucceededListener mOnSessionTrackingSucceededListener;
    OnSessionTrackingFailedListener mOnSessionTrackingFailedListener;

    public AdjustConfig(Context context, String appToken, String environment,
            boolean allowSuppressLogLevel) {
        mContext = context;
        mAppToken = appToken;
        mEnvironment = environment;
        mAllowSuppressLogLevel = allowSuppressLogLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        mLogLevel = logLevel;
    }

    public void setDelayStart(double delayStart) {
        mDelayStart = delayStart;
    }

    public void setEventBufferingEnabled(boolean eventBufferingEnabled) {
        mEventBufferingEnabled = eventBufferingEnabled;
    }

    public void setSendInBackground(boolean sendInBackground) {
        mSendInBackground = sendInBackground;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        mOnAttributionChangedListener = listener;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
        mOnEventTrackingSucceededListener = listener;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
        mOnEventTrackingFailedListener = listener;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
        mOnSessionTrackingSucceededListener = listener;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener) {
        mOnSessionTrackingFailedListener = listener;
    }
}
