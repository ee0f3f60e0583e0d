package com.sydevia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mobile.main.MyApplication;

/**
 * Runs from the app's start (the splash screen starts it anew each time) and watches the app's
 * task: when the user removes the app from the recent screens, the open screens are closed so
 * that their device links end; the alarm push service keeps running.
 */
public class StartAppCheckService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        MyApplication.getInstance().finishActivity();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
