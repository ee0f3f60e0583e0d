package com.sydevia.sensor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;

/**
 * Temperature and humidity sensor: its tip is the last reading of the status reply
 * {"InquiryStatus":{"DevType":7405568,"DevTemp":25,"DevWet":60,...}}, e.g. "Temperature 25℃  Humidity 60%".
 */
public class SensorEnvironment implements ISensorTips {

    @Override
    public String getTips(String json) {
        JSONObject status = JSON.parseObject(json).getJSONObject("InquiryStatus");
        if (status == null) {
            return null;
        }
        SensorEnvironmentBean bean = status.toJavaObject(SensorEnvironmentBean.class);
        return FunSDK.TS("Temperature") + " " + bean.DevTemp + "℃  " + FunSDK.TS("Humidity") + " " + bean.DevWet + "%";
    }
}
