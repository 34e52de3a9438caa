/*
 * Sets up AdMob for testing: on creation it registers this device's id from Tools as a test
 * device, initializes the Mobile Ads SDK, and opens the ad inspector from the initialization
 * callback. An interstitial loader is also defined that only logs its outcome.
 */
package org.cocos2dx.cpp.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import game.piano.music.tiles.challenge.R;

import java.util.Collections;

import org.cocos2dx.cpp.Tools.Tools;

public class TestActivity extends Activity {
    private final String TAG = "TestActivity";

    /**
     * Load results are only logged, and the InterstitialAd passed to onAdLoaded is not stored.
     */
    private void loadInterstitialAd() {
        InterstitialAd.load(this, "", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(TAG, "InterstitialAd onAdFailedToLoad" + loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.d(TAG, "InterstitialAd onAdLoaded");
            }
        });
    }

    private void openAdInspector() {
        // A null error means the inspector closed normally; otherwise the SDK's error message is
        // logged.
        MobileAds.openAdInspector(this, error -> Log.d(TAG, "MobileAds openAdInspector " + (error == null ? "closed" : error.getMessage())));
    }

    private void setTestDeviceId(String testDeviceId) {
        RequestConfiguration.Builder configuration = new RequestConfiguration.Builder();
        // The global request configuration is replaced with one that lists only this single id.
        configuration.setTestDeviceIds(Collections.singletonList(testDeviceId));
        MobileAds.setRequestConfiguration(configuration.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash_activity);
        // Keeps the display awake while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //submits new test device id to AdMob
        setTestDeviceId(Tools.getDeviceID(this));

        //initialize AdMob SDK, then open the ad inspector
        MobileAds.initialize(this, initializationStatus -> {
            Log.d(TAG, "MobileAds initialize");
            // The inspector is opened only after initialization reports back, so the SDK is ready
            // when it is called.
            openAdInspector();
        });
    }
}
