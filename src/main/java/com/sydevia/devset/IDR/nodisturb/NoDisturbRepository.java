/*
 * Issues FunSDK JSON config reads and writes for the Consumer.NoDisturbing and
 * System.OpenBreathLamp entries and routes the asynchronous replies back to the caller's callback.
 * Each request stores its callback in getListeners or setListeners under the entry name, and
 * OnFunSDKResult picks the callback by the entry name carried in ex.str. Only the latest callback
 * per entry and direction therefore receives a reply. Read replies go to commonResultHandle
 * together with the bean class to build; write replies go to simpleResultHandle.
 */
package com.sydevia.devset.IDR.nodisturb;

import android.os.Message;
import android.util.Log;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.BreathLampBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NoDisturbingInfoBean;
import com.lib.sdk.bean.StringUtils;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;

public class NoDisturbRepository extends BaseRepository {

    /**
     * 获取免打扰信息
     *
     * @param devId
     * @param callback
     */
    public void getNoDisturbingInfo(String devId, IDRCallback<NoDisturbingInfoBean> callback) {
        // The callback is registered before the request is sent. A second read issued before the
        // first reply replaces the earlier callback.
        getListeners.put("Consumer.NoDisturbing", callback);
        FunSDK.DevGetConfigByJson(userId, devId, "Consumer.NoDisturbing", 1024, -1, 5000, 0);
    }

    /**
     * 设置免打扰信息
     *
     * @param devId
     * @param noDisturbingInfoBean
     * @param callback
     */
    public <T> void setNoDisturbingInfo(String devId, NoDisturbingInfoBean noDisturbingInfoBean, IDRCallback<T> callback) {
        setListeners.put("Consumer.NoDisturbing", callback);
        // handleConfigData serializes the bean under the entry's full name before it is sent.
        FunSDK.DevSetConfigByJson(userId, devId, "Consumer.NoDisturbing",
                handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.NoDisturbing", -1), noDisturbingInfoBean), -1, 5000, 0);
    }

    /**
     * 获取呼吸灯配置
     *
     * @param devId
     * @param callback
     */
    public void getBreathLamp(String devId, IDRCallback<BreathLampBean> callback) {
        getListeners.put("System.OpenBreathLamp", callback);
        FunSDK.DevGetConfigByJson(userId, devId, "System.OpenBreathLamp", 1024, -1, 5000, 0);
    }

    /**
     * 设置呼吸灯
     *
     * @param devId
     * @param breathLampBean
     * @param callback
     */
    public <T> void setBreatheLamp(String devId, BreathLampBean breathLampBean, IDRCallback<T> callback) {
        setListeners.put("System.OpenBreathLamp", callback);
        FunSDK.DevSetConfigByJson(userId, devId, "System.OpenBreathLamp",
                handleConfigData.getSendData(HandleConfigData.getFullName("System.OpenBreathLamp", -1), breathLampBean), -1, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        Log.d("ccy", "免打扰管理，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1
                + ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));
        // Dispatch is by the entry name in ex.str; replies for other entries are handled only by
        // the base class.
        switch (msg.what) {
            // get config result
            case 5128:
                if (StringUtils.contrast("System.OpenBreathLamp", ex.str)) {
                    commonResultHandle(getListeners.get("System.OpenBreathLamp"), msg, ex, BreathLampBean.class);
                } else if (StringUtils.contrast("Consumer.NoDisturbing", ex.str)) {
                    commonResultHandle(getListeners.get("Consumer.NoDisturbing"), msg, ex, NoDisturbingInfoBean.class);
                }
                break;
            // set config result
            case 5129:
                if (StringUtils.contrast("System.OpenBreathLamp", ex.str)) {
                    simpleResultHandle(setListeners.get("System.OpenBreathLamp"), msg, ex);
                } else if (StringUtils.contrast("Consumer.NoDisturbing", ex.str)) {
                    simpleResultHandle(setListeners.get("Consumer.NoDisturbing"), msg, ex);
                }
                break;

        }
        // Every reply, whether handled here or not, is also passed on to BaseRepository.
        return super.OnFunSDKResult(msg, ex);
    }
}
