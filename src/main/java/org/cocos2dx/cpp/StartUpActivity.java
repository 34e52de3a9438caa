/*
 * Shows a full-screen splash layout, records the top notch height, then after about 500 ms opens
 * AppActivity and closes itself. The notch height goes to FunctionLibrary on a 720-pixel-wide
 * design scale. The launch goes through a main-thread Handler because the delay runs on a Timer
 * thread.
 */
package org.cocos2dx.cpp;

import K6.NotchDetector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import game.piano.music.tiles.challenge.R;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.cpp.Tools.FunctionLibrary;

public class StartUpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash_activity);
        // Init Layout
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        NotchDetector.getInstance().init(this);
        NotchDetector.getInstance().detect(this, result -> {
            if(result.success) {
                int maxOfTopNotch = 0;
                for(Rect rect : result.rects) {
                    // Keeps the tallest cutout rectangle; with no rectangles the saved height is
                    // 0.
                    maxOfTopNotch = Math.max(maxOfTopNotch, rect.bottom - rect.top);
                }
                Display dp = getWindowManager().getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                dp.getMetrics(dm);
                int wide = dm.widthPixels;
                // Notch height scaled to a 720-wide design resolution
                int convertedNotchHeight = (int) (maxOfTopNotch * 720.0f / wide);
                // Example: an 80 px notch on a 1080 px-wide screen gives 80 × 720 / 1080 = 53.3,
                // saved as 53 after int truncation.
                FunctionLibrary.saveTopNotchHeight(convertedNotchHeight);
            }
        });
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's background thread, so it only posts a message
                // and the activity switch happens in the handler.
                mDelayInitHandler.sendEmptyMessage(0);
                // Cancelling ends the Timer's thread after this single run.
                timer.cancel();
            }
        }, 500);
    }

    /**
     * This field is created during construction on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage runs there.
     */
    Handler mDelayInitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Start Main Activity
            Intent intent = new Intent(StartUpActivity.this, AppActivity.class);
            startActivity(intent);
            // Zero animations replace the splash with the game without a visible transition.
            overridePendingTransition(0, 0);
            // Close StartUpActivity
            finish();
        }
    };
}
