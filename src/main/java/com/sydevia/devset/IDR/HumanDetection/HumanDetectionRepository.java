package com.sydevia.devset.IDR.HumanDetection;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.mobile.base.BaseActivity;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;

public class HumanDetectionRepository extends BaseRepository {
    //<editor-fold desc="alarm pir">

    /**
     * 获取人体检测数据
     *
     * @param devId    设备 id
     * @param chn      chn
     * @param callback 回调
     * @param <T>      data 类型
     */
    public <T> void getAlarmPIR(String devId, int chn, IDRCallback<T> callback) {
        // Only one pending get callback is kept per config name, so a second call before the
        // result arrives replaces the first.
        getListeners.put("Alarm.PIR", callback);
        FunSDK.DevGetConfigByJson(userId, devId, "Alarm.PIR", 1024, chn, 5000, 0);
    }

    /**
     * 设置人体检测数据
     *
     * @param devId    设备 id
     * @param chn      chn
     * @param data     设置内容
     * @param callback 回调
     * @param <T>      data 类型
     */
    public <T> void saveAlarmPIR(String devId, int chn, AlarmInfoBean data, IDRCallback<T> callback) {
        setListeners.put("Alarm.PIR", callback);
        FunSDK.DevSetConfigByJson(userId, devId, "Alarm.PIR",
                handleConfigData.getSendData(BaseActivity.getFullName("Alarm.PIR", chn), data), chn, 5000, 0);
    }
    //</editor-fold>

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Results are routed first by message id and then by the config name in ex.str, so replies
        // for other configs are not handled here.
        switch (msg.what) {
            //<editor-fold desc="alarm pir">
            // 获取配置结果
            case 5128: {
                if ("Alarm.PIR".equals(ex.str)) {
                    commonResultHandle(getListeners.get("Alarm.PIR"), msg, ex, AlarmInfoBean.class);
                }
                break;
            }
            // 设置配置结果
            case 5129: {
                if ("Alarm.PIR".equals(ex.str)) {
                    simpleResultHandle(setListeners.get("Alarm.PIR"), msg, ex);
                }
                break;
            }
            //</editor-fold>
            default:
                break;
        }
        // The base handler always runs afterwards, including for the two cases handled above.
        return super.OnFunSDKResult(msg, ex);
    }
}
