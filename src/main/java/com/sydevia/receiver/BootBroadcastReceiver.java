/*
 * Starts AlarmPushService each time this receiver gets a broadcast; the intent's action is not
 * checked.
 */
package com.sydevia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydevia.service.AlarmPushService;

public class BootBroadcastReceiver extends BroadcastReceiver 
{
	private Context mContext = null;
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		mContext = context;	

		Intent it = new Intent(mContext, AlarmPushService.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startService(it);	
	}
	
}
