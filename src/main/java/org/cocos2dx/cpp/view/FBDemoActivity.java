/*
 * Standalone demo activity that loads and shows Audience Network interstitial and rewarded video
 * ads and prints their status in a text view. The public methods that take a View are button
 * handlers: Load starts a load with a status listener, and Show plays the ad only once it reports
 * loaded. onCreate starts the SDK and creates both ads, so every handler relies on it having run.
 */
package org.cocos2dx.cpp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;

import app.ads.InterstitialAdFactory;

import game.piano.music.tiles.challenge.R;

public class FBDemoActivity extends Activity {
    public static final String TAG = "FBDemoActivity";
    private TextView messageText;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;

    /**
     * The null check protects calls that arrive before messageText is set in onCreate.
     */
    private void showMessage(String text) {
        if (messageText != null) {
            messageText.setText(text);
        }
    }

    /**
     * Builds a listener that labels each load, error or impression message with the ad's name, for
     * example "Interstitial loaded".
     */
    private AdListener messages(String name) {
        return new AdListener() {
            public void onAdLoaded(Ad ad) { showMessage(name + " loaded"); }
            public void onError(Ad ad, AdError error) { showMessage(name + " error: " + error.getErrorMessage()); }
            public void onLoggingImpression(Ad ad) { showMessage(name + " shown"); }
        };
    }

    public void LoadFullAds(View view) {
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(messages("Interstitial")).build());
    }

    public void LoadVideoAds(View view) {
        rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(messages("Rewarded video")).build());
    }

    /**
     * If the ad is not loaded yet, the tap does nothing and shows no message.
     */
    public void ShowFullAds(View view) {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    public void ShowVideoAds(View view) {
        if (rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fb_demo_activity);
        messageText = findViewById(R.id.msg_txt);


        // The SDK is started before either ad object is created.
        AudienceNetworkAds.initialize(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        interstitialAd = new InterstitialAdFactory().createInterstitialAd(this, getString(R.string.fb_interstitial_id));
        rewardedVideoAd = new RewardedVideoAd(this, getString(R.string.fb_rewarded_video_id));
    }

}
