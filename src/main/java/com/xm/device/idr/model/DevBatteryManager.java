package com.xm.device.idr.model;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.xm.device.idr.define.Define;

/**
 * Reads a battery device's power report, its config "Dev.ElectCapacity":
 * {"percent":0-100,"electable":0 on battery / 1 charging / 3 no battery,"devStorageStatus":SD state}.
 * The level handed on is the battery icon's 0-6 (0-2 is low); it is also kept as Define.putPower.
 */
public class DevBatteryManager implements IFunSDKResult {
    static final String CONFIG_NAME = "Dev.ElectCapacity";

    public interface OnBatteryLevelListener {
        /**
         * devStorageStatus: -1 and 0 no SD card, 1 ready, 2 loading; chargeState: 0 on battery,
         * 1 charging, 3 no battery; level 0-6.
         */
        void onBatteryLevel(int devStorageStatus, int chargeState, int level);
    }

    /** Told of each report, before the listener. */
    interface OnReportListener {
        void onReport(int devStorageStatus, int electable, int level);
    }

    private Context mContext;
    private String mSN;
    private int mUserId;
    private OnReportListener mReportListener;

    DevBatteryManager(Context context, String sn, OnReportListener reportListener) {
        mContext = context.getApplicationContext();
        mSN = sn;
        mReportListener = reportListener;
        mUserId = FunSDK.RegUser(this);
    }

    void request() {
        FunSDK.DevGetConfigByJson(mUserId, mSN, CONFIG_NAME, 1024, -1, 5000, 0);
    }

    void onDestroy() {
        mReportListener = null;
        FunSDK.UnRegUser(mUserId);
    }

    /** Battery icon level 0-6 of a percentage: 100 gives 6, 50 gives 3, 20 gives 2 (low). */
    static int toLevel(int percent) {
        return Math.max(0, Math.min(6, (percent + 16) / 17));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what != 5128 || !CONFIG_NAME.equals(ex.str) || msg.arg1 < 0 || ex.pData == null) {
            return 0;
        }
        JSONObject report;
        try {
            report = JSON.parseObject(G.ToString(ex.pData)).getJSONObject(CONFIG_NAME);
        } catch (RuntimeException e) {
            return 0;
        }
        if (report == null) {
            return 0;
        }
        int level = toLevel(report.getIntValue("percent"));
        Define.putPower(mContext, mSN, level);
        if (mReportListener != null) {
            mReportListener.onReport(report.getIntValue("devStorageStatus"), report.getIntValue("electable"), level);
        }
        return 0;
    }
}
