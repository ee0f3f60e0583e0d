/*
 * Shared base for device list adapters, holding the hosting activity, the device-function click
 * listener and a pending highlight position. location stays -1 until setLocation is called.
 * startPositionAnimation plays the alpha animation on one row and resets location to -1, so a
 * subclass that checks location >= 0 in getView animates only once per setLocation.
 */
package com.sydevia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.xm.csee.R;
import com.sydevia.xinterface.DevFunClickListener;

import java.util.List;

public abstract class DeviceListAdapterBase extends BaseAdapter {

	protected DevFunClickListener mDevFunClickListener = null;
	public ListView mListView;
	protected Activity mActivity;
	protected int location = -1;

	public void setDevFunClickListener(DevFunClickListener l) {
		mDevFunClickListener = l;
	}

	public abstract void updateData(List<SDBDeviceInfo> devinfolist);

	public void startPositionAnimation(View view) {
        view.startAnimation(
                AnimationUtils.loadAnimation(mActivity, R.anim.alpha_animation));
		location = -1;
    }

	public void setLocation(int location) {
    	this.location = location;
    }
}
