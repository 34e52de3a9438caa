package org.cocos2dx.cpp.Views;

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
        if (!isTaskRoot()) {
            // Android launched another instance of the root activity into an existing task
            //  so just quietly finish and go away, dropping the user back into the activity
            //  at the top of the stack (ie: the last state of this task)
            // Do this check in onCreate because when a user hits the home button
            //  Android may re-launch the root activity to bring this task
            //  to the foreground (ie: we are here twice)
            finish();
            return;
        }
        new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
				startActivity(new Intent(StartUpActivity.this,AppActivity.class));
				StartUpActivity.this.overridePendingTransition(0,0);
				finish();
			return false;
		}
		}).sendEmptyMessageDelayed(0, 500);
    }
}
