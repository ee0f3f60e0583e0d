/*
 * Sends add, change, delete and fetch-all commands for call reservations to a device and routes
 * each reply back to the caller's callback. Every public method stores its callback under the
 * command name, then calls send, which wraps the command and optional item in a ReserveWakeUp
 * request and passes it to FunSDK.DevCmdGeneral. Replies arrive in OnFunSDKResult, where ex.str
 * carries the command name. That name selects the stored callback again: getListeners for the
 * fetch, setListeners for the three edits.
 */
package com.sydevia.devset.IDR.reservation;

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

/**
 * 来电预约的Repository
 */
public class CallRepository extends BaseRepository {

    /**
     * The callback receives the parsed item list, or null when the reply data cannot be parsed as
     * ReserveWakeUp.Parameter.
     */
    public void getCallList(String devId, IDRCallback<List<ReserveWakeUp.Parameter>> listener) {
        getListeners.put("GetAllReserveItem", listener);
        send(devId, "GetAllReserveItem", null);
    }

    /**
     * Callbacks are keyed by command name, so the reply handler finds them through the same string
     * that send passes as the command.
     */
    public <T> void deleteCall(String devId, ReserveWakeUp.Parameter parameter, IDRCallback<T> listener) {
        setListeners.put("DeleteReserveItem", listener);
        send(devId, "DeleteReserveItem", parameter);
    }

    public <T> void modifyCall(String devId, ReserveWakeUp.Parameter parameter, IDRCallback<T> listener) {
        setListeners.put("ChangeReserveItem", listener);
        send(devId, "ChangeReserveItem", parameter);
    }

    public <T> void addCall(String devId, ReserveWakeUp.Parameter parameter, IDRCallback<T> listener) {
        setListeners.put("AddReserveItem", listener);
        send(devId, "AddReserveItem", parameter);
    }

    /**
     * The command name goes both into the request's Action field and into the SDK call, so the
     * reply comes back tagged with it in ex.str. parameter is null for the fetch-all command.
     */
    private void send(String devId, String cmd, @Nullable ReserveWakeUp.Parameter parameter) {
        ReserveWakeUp cb = new ReserveWakeUp();
        cb.Action = cmd;
        cb.Parameter = parameter;
        FunSDK.DevCmdGeneral(userId, devId, 3018, cmd, 0, 5000, HandleConfigData.getSendData("Consumer.ReserveWakeUp",
                "0x01", cb).getBytes(), -1, 0);
        Log.d("ccy", "来电预约，send = " + HandleConfigData.getSendData("Consumer.ReserveWakeUp", "0x01",
                cb));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        LogUtil.d("ccy", "来电预约，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " +
                msg.arg1 + ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));
        // Only replies with what 5131 are dispatched here. Anything else goes straight to the base
        // class.
        switch (msg.what) {
            case 5131: {
                switch (ex.str) {
                    case "GetAllReserveItem": {
                        IDRCallback<List<ReserveWakeUp.Parameter>> listener =
                                (IDRCallback<List<ReserveWakeUp.Parameter>>) getListeners.get(ex.str);
                        // A negative arg1 means the device reported an error. This path and the
                        // null-data path return 0 without calling the base handler.
                        if (msg.arg1 < 0) {
                            defFailed(listener, msg, ex, null);
                            return 0;
                        }

                        if (ex.pData == null) {
                            defFailed(listener, null, null, FunSDK.TS("get_config_f"));
                            return 0;
                        }
                        if (handleConfigData.getDataObj(G.ToString(ex.pData), ReserveWakeUp.Parameter.class)) {
                            List<ReserveWakeUp.Parameter> datas = (List<ReserveWakeUp.Parameter>) handleConfigData.getObj();
                            defSuccess(listener, datas);
                        } else {
                            // A reply that fails to parse is still reported as success, with a
                            // null list, so callers must handle null.
                            defSuccess(listener, null);
                        }
                    }
                    return super.OnFunSDKResult(msg, ex);
                    case "DeleteReserveItem":
                    case "ChangeReserveItem":
                    case "AddReserveItem":
                        // All three edit commands share one result handler and differ only in
                        // which stored callback it receives.
                        simpleResultHandle(setListeners.get(ex.str), msg, ex);
                        return super.OnFunSDKResult(msg, ex);
                    default:
                        return super.OnFunSDKResult(msg, ex);
                }
            }
            default:
                return super.OnFunSDKResult(msg, ex);
        }
    }
}
