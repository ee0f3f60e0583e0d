/*
 * Asks the device for its "StorageInfo" configuration as JSON through FunSDK and turns the reply
 * into a list of StorageInfo for a callback. requestGetSD stores the callback in mCallBack, and
 * OnFunSDKResult reports to it once and then clears it. getSize turns the remaining space of the
 * first storage entry into a short text with a unit.
 */
package com.xm.device.idr.entity;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;

import java.text.DecimalFormat;
import java.util.List;

public class SDStorage extends BaseRequest {
    private List<StorageInfo> mStorageInfos;

    public SDStorage(String sn) {
        super(sn);
    }

    /**
     * Only the first list entry is read, so an empty list throws; the summed value is treated as
     * megabytes, e.g. 2048 gives 2048/1024 = "2.0G" and 500 gives "500.0M", while 0.5 of a unit
     * prints as ".5" under "#.0".
     */
    public static String getSize(List<StorageInfo> storageInfos) {
        StorageInfo info = storageInfos.get(0);
        long mReaminSize = 0l;
        // Stops at the smaller of PartNumber and the real partition count, so a PartNumber larger
        // than the list cannot index past its end.
        for (int i = 0; i < info.PartNumber && i < info.Partition.size(); i++) {
            mReaminSize += G.getLongFromHex(info.Partition.get(i).RemainSpace);
        }

        DecimalFormat df = new DecimalFormat("#.0");
        // Zero is handled separately because "#.0" alone would print it as ".0".
        if (mReaminSize == 0) {
            return "0.0M";
        } else if (mReaminSize < 1024) {
            return df.format((double) mReaminSize) + "M";
        } else if (mReaminSize < 1024 * 1024) {
            return df.format(((double) mReaminSize) / 1024) + "G";
        } else if (mReaminSize < 1024 * 1024 * 1024) {
            return df.format(((double) mReaminSize) / (1024 * 1024)) + "T";
        } else {
            return df.format(((double) mReaminSize) / (1024 * 1024 * 1024)) + "P";
        }
    }

    public boolean requestGetSD(CallBack storageSizeCallBack) {
        // Refuses a new request and keeps the earlier callback while isSending() reports true.
        if (isSending()) {
            return false;
        }
        mCallBack = storageSizeCallBack;
        FunSDK.DevGetConfigByJson(mID, mSN, "StorageInfo", 1024, -1, 5000, 0);
        return true;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (mCallBack != null) {
            // A negative arg1 or an empty payload goes to onError, and the callback is cleared so
            // a later reply cannot report twice.
            if (msg.arg1 < 0 || ex.pData == null || ex.pData.length == 0) {
                mCallBack.onError(msg, ex);
                mCallBack = null;
                return 0;
            }

            String string = G.ToString(ex.pData);
            if (TextUtils.isEmpty(string)) {
                mCallBack.onFail(-1);
                mCallBack = null;
                return 0;
            }

            try {
                JSONObject parseObject = JSON.parseObject(string);
                mStorageInfos = JSON.parseArray(parseObject.getString("StorageInfo"), StorageInfo.class);
                mCallBack.onSuccess(mStorageInfos);
            } catch (Exception e) {
                e.printStackTrace();
                mCallBack.onFail(-1);
            }
            mCallBack = null;
        }
        return 0;
    }
}
