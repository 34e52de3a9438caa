/*
 * Hosts the engine's activity and, once the base class has set it up, starts the app's services in
 * a fixed order: FirebaseHandler, AdjustDelegate with the adjust_token string, GDPRManager, the ad
 * helper with an AdmobAds built on the engine's frame layout, billing, wake-up alarms and
 * achievements. After that, only the ad helper follows the activity's resume, pause and destroy.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.cpp.GDPR.GDPRManager;
import org.cocos2dx.cpp.Tools.AdjustDelegate;
import org.cocos2dx.cpp.Tools.FirebaseHandler;
import org.cocos2dx.cpp.Tools.GoogleAchievementService;
import org.cocos2dx.cpp.ads.AdmobAds;
import org.cocos2dx.cpp.ads.AdsJniHelper;
import org.cocos2dx.cpp.billing.IAPServiceLibrary;
import org.cocos2dx.cpp.Notify.WakeupAlarmManager;
import org.cocos2dx.lib.Cocos2dxActivity;

import game.piano.music.tiles.challenge.R;

/**
 * The main activity: hosts the engine and sets up the services that the native side calls.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseHandler.getInstance().init(this);
        AdjustDelegate.getInstance().init(getApplication(), getString(R.string.adjust_token));
        GDPRManager.getInstance().init(this);
        AdsJniHelper.init(this, new AdmobAds(this, mFrameLayout));
        IAPServiceLibrary.init(this);
        WakeupAlarmManager.init(this);
        GoogleAchievementService.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsJniHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsJniHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        // The ads are torn down while the activity is still alive, before the base class destroys
        // it.
        AdsJniHelper.onDestroy();
        super.onDestroy();
    }
}
