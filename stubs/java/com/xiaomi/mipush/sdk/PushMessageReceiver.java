// Stand-in for Xiaomi MiPush's PushMessageReceiver: a BroadcastReceiver that hands push intents to the app's callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The push service is not rebuilt; whoever delivers a push sends one of these broadcasts:
 * <ul>
 * <li>RECEIVE_MESSAGE with extra "command" (String), "command_arguments" (ArrayList of String),
 * "result_code" (long, 0 = success): a command result; "register" also reaches
 * onReceiveRegisterResult.</li>
 * <li>RECEIVE_MESSAGE with extra "content" and "pass_through" (int, 1 = pass-through message,
 * otherwise a notification the user clicked).</li>
 * <li>MESSAGE_ARRIVED with extra "content": a notification was shown.</li>
 * <li>ERROR with the command extras: a command that failed ("result_code" defaults to -1).</li>
 * </ul>
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, new MiPushMessage(intent.getStringExtra("content")));
        } else if (ACTION_ERROR.equals(action)) {
            dispatchCommand(context, intent, -1L);
        } else if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            if (intent.hasExtra("command")) {
                dispatchCommand(context, intent, 0L);
            } else {
                MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"));
                if (intent.getIntExtra("pass_through", 0) == 1) {
                    onReceivePassThroughMessage(context, message);
                } else {
                    onNotificationMessageClicked(context, message);
                }
            }
        }
    }

    private void dispatchCommand(Context context, Intent intent, long defaultResult) {
        MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra("command"),
                intent.getStringArrayListExtra("command_arguments"),
                intent.getLongExtra("result_code", defaultResult));
        onCommandResult(context, message);
        if ("register".equals(message.getCommand())) {
            onReceiveRegisterResult(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
