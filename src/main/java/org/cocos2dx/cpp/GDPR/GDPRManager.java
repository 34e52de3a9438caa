/*
 * Process-wide singleton between the game's native code and GDPRDelegate. At construction it
 * checks whether the default locale's country is in a fixed set of 28 codes. It forwards start and
 * update requests to the delegate and acts as the delegate's listener. Each outcome may log an
 * event through FirebaseHandler carrying the country, the GDPR-country flag and the ad level, then
 * reports to native code through onCompleted. init must be called with an Activity before
 * startGDPR or updateGDPR, or the delegate ignores them.
 */
package org.cocos2dx.cpp.GDPR;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.cocos2dx.cpp.Tools.FirebaseHandler;
import org.cocos2dx.cpp.Tools.Tools;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GDPRManager implements GDPRListener {
    private static GDPRManager instance;

    private final GDPRDelegate mGDPRDelegate = new GDPRDelegate();
    /**
     * Selects which event names the outcome callbacks log, and is set by whichever of startGDPR or
     * updateGDPR ran last.
     */
    private boolean mIsUpdate = false;
    private boolean mIsGDPRCountry = false;
    private String mCountryCode = "";

    /**
     * Implemented in native code; receives true on completion and false on failure.
     */
    public static native void onCompleted(boolean can);

    private void doLogEvent(String event) {
        Bundle _bundle = new Bundle();
        _bundle.putString("gdpr_user_country", mCountryCode);
        _bundle.putBoolean("gdpr_is_country", mIsGDPRCountry);
        _bundle.putInt("Ad_Level", mGDPRDelegate.getAdLevel());
        FirebaseHandler.getInstance().doEventByBundle(event, _bundle);
    }


    private GDPRManager() {
        Set<String> gdprCountries = new HashSet<String>() {{
            add("AT");
            add("BE");
            add("BG");
            add("HR");
            add("CY");
            add("CZ");
            add("DK");
            add("EE");
            add("FI");
            add("FR");
            add("DE");
            add("GR");
            add("HU");
            add("IE");
            add("IT");
            add("LV");
            add("LT");
            add("LU");
            add("MT");
            add("NL");
            add("PL");
            add("PT");
            add("RO");
            add("SK");
            add("SI");
            add("ES");
            add("SE");
            add("GB");
        }};
        // Country comes from the default Locale, not from the consent SDK. An empty country code
        // is not in the set, so mIsGDPRCountry is then false.
        mCountryCode = Locale.getDefault().getCountry().toUpperCase();
        mIsGDPRCountry = gdprCountries.contains(mCountryCode);
        Log.i(mGDPRDelegate.TAG, "CountryCode:" + mCountryCode + " " + mIsGDPRCountry);
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static GDPRManager getInstance() {
        if (instance == null) {
            instance = new GDPRManager();
        }
        return instance;
    }

    public int getAdLevel() {
        return mGDPRDelegate.getAdLevel();
    }

    public void init(Activity ac) {
        // Reports the current ad level, which is -1 until a consent form has been dismissed.
        FirebaseHandler.getInstance().setCountryCode(mCountryCode, mGDPRDelegate.getAdLevel());
        mGDPRDelegate.init(ac, this);

        // In test mode the device id turns on the delegate's EEA debug settings.
        if (Tools.getIsTestMode()) {
            String deviceID = Tools.getDeviceID(ac);
            mGDPRDelegate.setDeviceID(deviceID);
        }
    }

    public boolean isGDPRCountry() {
        return mIsGDPRCountry;
    }

    public void startGDPR() {
        mIsUpdate = false;

        FirebaseHandler.getInstance().doEventByName("gdpr_start_form");
        mGDPRDelegate.startGDPR();
    }

    public void updateGDPR() {
        mIsUpdate = true;

        FirebaseHandler.getInstance().doEventByName("gdpr_update_form");
        mGDPRDelegate.updateGDPR();
    }

    @Override
    public void onGDPRCompleted(boolean can) {
        if (mIsUpdate) {
            doLogEvent("gdpr_update_form_finish");
        } else {
            // The start-finish event is logged only when the stored show_cmp flag is found false,
            // and the flag is then set. Later start completions skip the event.
            if (Cocos2dxHelper.getBoolForKey("show_cmp", false) == false) {
                Cocos2dxHelper.setBoolForKey("show_cmp", true);
                doLogEvent("gdpr_start_form_finish");
            }
        }
        FirebaseHandler.getInstance().setCountryCode(mCountryCode, mGDPRDelegate.getAdLevel());
        // Passes true regardless of the can argument.
        onCompleted(true);
    }

    @Override
    public void onGDPRFailure() {
        if (!mIsUpdate) {
            doLogEvent("gdpr_start_form_exception");
        } else {
            doLogEvent("gdpr_update_form_exception");
        }
        onCompleted(false);
    }
}
