package com.sydevia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.sydevia.manager.ScreenManager;

/**
 * Brought up by an alarm when the user chose "pop up the app" (ScreenManager): it shows over the
 * lock screen, turns the screen on and brings the app's task to the front; it holds the wake
 * lock until the user unlocks the phone, and closes at once when the screen was already on.
 */
public class LiveActivity extends Activity {

    private final BroadcastReceiver mUserPresent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ScreenManager.getInstance(context).finishActivity();
        }
    };

    public static void actionToLiveActivity(Context context) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent app = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (app != null) {
            app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(app);
        }
        registerReceiver(mUserPresent, new IntentFilter(Intent.ACTION_USER_PRESENT));
        ScreenManager.getInstance(this).setActivity(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mUserPresent);
        super.onDestroy();
    }
}
