package com.xm.device.idr.model;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.lib.FunSDK;
import com.xm.device.idr.define.Define;

/**
 * Tells the user once that the door bell's battery is low (level 0-2 while not charging), when
 * low-battery warnings are on for the device.
 */
public class LowPowerPrompt implements DevBatteryManager.OnBatteryLevelListener {
    private Activity mActivity;
    private String mSN;
    private boolean mPrompted;

    public LowPowerPrompt(Activity activity, String sn) {
        mActivity = activity;
        mSN = sn;
    }

    @Override
    public void onBatteryLevel(int devStorageStatus, int chargeState, int level) {
        if (mPrompted || chargeState == 1 || chargeState == 3 || level < 0 || level > 2) {
            return;
        }
        if (mActivity.isFinishing() || !Define.getLowBatteryPush(mActivity, mSN)) {
            return;
        }
        mPrompted = true;
        new AlertDialog.Builder(mActivity)
                .setMessage(FunSDK.TS("Door_Bell_Low_Electric"))
                .setPositiveButton(FunSDK.TS("confirm"), null)
                .show();
    }
}
