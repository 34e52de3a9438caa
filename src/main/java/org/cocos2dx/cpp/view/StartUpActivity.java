/*
 * Acts as a launch screen that, after a 500 ms delay posted through a Handler, starts AppActivity
 * with no transition animation and finishes itself so it is not left on the back stack.
 */
package org.cocos2dx.cpp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.cocos2dx.cpp.AppActivity;

public class StartUpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this activity is not the task root, it closes at once instead of starting another
        // AppActivity.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                startActivity(new Intent(StartUpActivity.this, AppActivity.class));
                overridePendingTransition(0, 0);
                finish();
                return false;
            }
        }).sendEmptyMessageDelayed(0, 500);
    }
}
