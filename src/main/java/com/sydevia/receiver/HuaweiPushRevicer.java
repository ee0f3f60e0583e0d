/*
 * Receives callbacks from the push library's PushReceiver and re-broadcasts them to the app as
 * intents using the three actions declared below. Pass-through payloads go out with a "content"
 * extra, and notification opens or button clicks go out with a "log" extra. New tokens go out with
 * a "token" extra and are also kept in a static field for direct reads.
 */
package com.sydevia.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushRevicer extends PushReceiver {
    public final static String TAG = "HuaweiPushRevicer";
    public static final String ACTION_PUSH_MSG="action.pushMsg";
    public static final String ACTION_UPDATEUI="action.updateUI";
    public static final String ACTION_TOKEN="action.token";
    /**
     * Overwritten by every onToken call; null in this process until the first token arrives.
     */
    public static String token;

    @Override
    /**
     * 特殊透传消息处理
     */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Payload bytes are decoded as UTF-8. Any exception is only printed, so no broadcast
            // is sent for that message.
            String content = new String(msg, "UTF-8");
            Intent intent = new Intent();
            intent.setAction(ACTION_PUSH_MSG);
            intent.putExtra("content",content);
            context.sendBroadcast(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false for every message, whether or not the broadcast was sent.
        return false;
    }
    /**
     * 事件处理
     * context  上下文
     * event 事件类型
     * extras Bundle格式的扩展数据
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras){
        if(Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)){
            // A missing key gives 0, which skips the cancel below.
            int notifyId = extras.getInt("pushNotifyId", 0);
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATEUI);
            intent.putExtra("log","收到通知栏消息点击事件,notifyId:" + notifyId);
            context.sendBroadcast(intent);
            // Removes the tapped notification from the status bar by the id the push payload
            // carried.
            if(notifyId != 0){
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            System.out.println("----------------->onEvent");
        }
        String extMessage = extras .getString("pushMsg");
        // Every event, matched or not, is passed to the base class after the check above.
        super.onEvent(context, event, extras);
    }

    /**
     * context 上下文
     * pushState 返回连接 true or false
     */
    @Override
    public void onPushState(Context context, boolean pushState){

    }
    /**
     * 监听token事件
     * token 返回消息
     */
    @Override
    public void onToken(Context context,String token,Bundle bundle){
        String belongId = bundle .getString("belongId");
        // Stored before broadcasting, so a receiver of ACTION_TOKEN can also read the static
        // field.
        HuaweiPushRevicer.token = token;
        Intent intent = new Intent();
        intent.setAction(ACTION_TOKEN);
        intent.putExtra("token",token);
        context.sendBroadcast(intent);

    }

}
