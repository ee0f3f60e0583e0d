package com.sydevia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydevia.manager.AlarmRingManager;

/**
 * An alarm notification was dismissed: its alarm ring stops.
 */
public class NotificationClick extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmRingManager.getInstance(context).stopPlay();
    }
}
