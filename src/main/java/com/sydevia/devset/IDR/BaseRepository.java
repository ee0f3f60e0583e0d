/*
 * Sends configuration and wake-up requests to a device through FunSDK and routes the asynchronous
 * replies back to per-request callbacks. Each request method stores its callback under a key, then
 * issues the SDK call with the userId registered for this object. OnFunSDKResult takes the
 * callback back out by the same key and hands it to commonResultHandle or simpleResultHandle. The
 * listener maps and the HandleConfigData parser are shared by all requests, and onDestroy must be
 * called to unregister the object and drop the callbacks.
 */
package com.sydevia.devset.IDR;

import android.os.Message;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;

import java.util.HashMap;
import java.util.Map;

public class BaseRepository implements IFunSDKResult {

    private static final String IDR_WAKE_UP = "IDR_WAKE_UP";

    /**
     * Registering at construction makes this object the receiver of FunSDK results for every
     * request sent with this id; onDestroy unregisters it and sets the id to -1.
     */
    protected int userId = FunSDK.RegUser(this);
    protected HandleConfigData handleConfigData = new HandleConfigData();

    /**
     * Keyed by config name or IDR_WAKE_UP, with one callback per key: a second request of the same
     * kind made before the reply arrives replaces the first callback, so both replies reach the
     * newer one.
     */
    protected Map<String, IDRCallback> getListeners = new HashMap<>();
    protected Map<String, IDRCallback> setListeners = new HashMap<>();

    public <T> void getSystemFunction(String devId, IDRCallback<T> callback) {
        getListeners.put("SystemFunction", callback);
        FunSDK.DevGetConfigByJson(userId, devId, "SystemFunction", 8 << 10, -1, 5000, 0);
    }

    public <T> void getSystemInfo(String devId, int chn, IDRCallback<T> callback) {
        getListeners.put("SystemInfo", callback);
        FunSDK.DevGetConfigByJson(userId, devId, "SystemInfo", 8 << 10, chn, 5000, 0);
    }

    public <T> void idrWakeUp(String devId, IDRCallback<T> callback) {
        setListeners.put(IDR_WAKE_UP, callback);
        FunSDK.DevWakeUp(userId, devId, 0);
    }

    public void onDestroy() {
        setListeners.clear();
        getListeners.clear();
        FunSDK.UnRegUser(userId);
        userId = -1;
    }


    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        switch (message.what) {
            // Both config replies share one message code, so msgContent.str, which carries the
            // config name, chooses which callback and bean class apply.
            case 5128:
                if ("SystemFunction".equals(msgContent.str)) {
                    commonResultHandle(getListeners.get("SystemFunction"), message, msgContent, SystemFunctionBean.class);
                }

                if ("SystemInfo".equals(msgContent.str)) {
                    commonResultHandle(getListeners.get("SystemInfo"), message, msgContent, SystemInfoBean.class);
                }
                break;

            case 5142:
                simpleResultHandle(setListeners.get(IDR_WAKE_UP), message, msgContent);
                break;

        }

        return 0;
    }

    protected void defFailed(IDRCallback callback, Message message, MsgContent msgContent, String tip) {
        if (callback != null) {
            callback.onFailed(message, msgContent, tip);
        }
    }

    protected void defSuccess(IDRCallback callback, Object object) {
        if (callback != null) {
            callback.onSuccess(object);
        }
    }


    protected void simpleResultHandle(IDRCallback callback, Message msg, MsgContent msgContent) {

        if (msg.arg1 < 0) {
            defFailed(callback, msg, msgContent, null);
        } else {
            defSuccess(callback, null);
        }

    }


    protected void commonResultHandle(@Nullable IDRCallback callback, Message message, MsgContent msgContent, Class<?> classObj) {

        if (message.arg1 < 0) {
            defFailed(callback, message, msgContent, null);
        } else if (msgContent.pData == null) {
            defFailed(callback, null, null, FunSDK.TS("get_config_f"));
        } else {
            if (JSONObject.class.isAssignableFrom(classObj)) {
                JSONObject object = JSON.parseObject(G.ToString(msgContent.pData));
                defSuccess(callback, object);
            } else if (JSONArray.class.isAssignableFrom(classObj)) {
                JSONArray array = JSON.parseArray(G.ToString(msgContent.pData));
                defSuccess(callback, array);
            } else if (handleConfigData.getDataObj(G.ToString(msgContent.pData), classObj)) {
                defSuccess(callback, handleConfigData.getObj());
            } else {
                defFailed(callback, null, null, FunSDK.TS("Analyze_Config_Failed"));
            }
        }

    }

}
