/*
 * Sends reservation call commands (list, add, change, delete) to a device and routes the replies.
 * All four requests go through send, which wraps the action and an optional entry in a
 * ReserveWakeUp and issues a general device command. The action name doubles as the listener key
 * and as the command's string argument. Replies come back as what 5131, and ex.str selects the
 * callback: the three change actions get a plain result, while the list reply is parsed into
 * entries.
 */
package com.sydevia.devset.doorlock.notice.reservation;

import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.ReserveWakeUp;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.utils.LogUtil;

import java.util.List;

public class CallRepository extends BaseRepository {

    public void getCallList(String devId, IDRCallback<List<ReserveWakeUp.Parameter>> callback) {
        getListeners.put("GetAllReserveItem", callback);
        // No entry is sent for the list query, so Parameter stays null.
        send(devId, "GetAllReserveItem", null);
    }


    public <T> void deleteCall(String devId, ReserveWakeUp.Parameter call, IDRCallback<T> callback) {
        setListeners.put("DeleteReserveItem", callback);
        send(devId, "DeleteReserveItem", call);
    }


    public <T> void modifyCall(String devId, ReserveWakeUp.Parameter call, IDRCallback<T> callback) {
        setListeners.put("ChangeReserveItem", callback);
        send(devId, "ChangeReserveItem", call);
    }


    public <T> void addCall(String devId, ReserveWakeUp.Parameter call, IDRCallback<T> callback) {
        setListeners.put("AddReserveItem", callback);
        send(devId, "AddReserveItem", call);
    }

    private void send(String devId, String action, @Nullable ReserveWakeUp.Parameter call) {
        // Each call builds a fresh ReserveWakeUp, so no request state carries over between calls.
        ReserveWakeUp wakeUp = new ReserveWakeUp();
        wakeUp.Action = action;
        wakeUp.Parameter = call;
        // The payload is the ReserveWakeUp serialised under the Consumer.ReserveWakeUp name and
        // turned into bytes.
        FunSDK.DevCmdGeneral(userId,
                devId,
                3018,
                action,
                0,
                5000,
                HandleConfigData.getSendData("Consumer.ReserveWakeUp", "0x01", wakeUp).getBytes(),
                -1,
                0);

        // Serialises the payload a second time just for the log.
        Log.d("ccy", "来电预约，send = " + HandleConfigData.getSendData("Consumer.ReserveWakeUp", "0x01", wakeUp));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        LogUtil.d("ccy", "来电预约，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1
                + ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));

        switch (msg.what) {
            case 5131: {
                switch (ex.str) {
                    case "AddReserveItem":
                    case "DeleteReserveItem":
                    case "ChangeReserveItem": {
                        // Add, delete and change share one path and are told apart only by the key
                        // in ex.str.
                        IDRCallback callback = setListeners.get(ex.str);
                        simpleResultHandle(callback, msg, ex);
                        return super.OnFunSDKResult(msg, ex);
                    }

                    case "GetAllReserveItem": {
                        IDRCallback<List<ReserveWakeUp.Parameter>> callback = getListeners.get(ex.str);

                        // A negative arg1 fails at once and returns 0 without reaching the base
                        // class handler.
                        if (msg.arg1 < 0) {
                            defFailed(callback, msg, ex, null);
                            return 0;
                        }

                        // A reply with no pData fails with the translated get_config_f text and no
                        // msg or ex, so the list screen shows it as a toast.
                        if (ex.pData == null) {
                            defFailed(callback, null, null, FunSDK.TS("get_config_f"));
                            return 0;
                        }

                        // getDataObj reports whether the text parsed into Parameter items. On
                        // success, the list is read back from getObj.
                        boolean isSuccess = handleConfigData.getDataObj(G.ToString(ex.pData), ReserveWakeUp.Parameter.class);
                        if (isSuccess) {
                            List<ReserveWakeUp.Parameter> data = (List<ReserveWakeUp.Parameter>) handleConfigData.getObj();
                            defSuccess(callback, data);
                            return super.OnFunSDKResult(msg, ex);
                        }

                        // An unparsable reply still counts as success, but with null data, and
                        // then falls through to the base handler.
                        defSuccess(callback, null);
                    }
                    break;
                }
            }
            break;

            default:
                break;
        }

        return super.OnFunSDKResult(msg, ex);
    }
}
