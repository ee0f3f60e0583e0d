/*
 * Reads the DevType code from a sensor status JSON and sends the same JSON to the ISensorTips
 * handler for that code. It returns that handler's tip, or null when the code is unknown or
 * parsing fails.
 */
package com.sydevia.sensor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class SensorCommon implements ISensorTips {

    /**
     * Holds the handler picked by the latest getTips call; each call replaces it.
     */
    private ISensorTips s;

    @Override
    public String getTips(String json) {
        try {
            JSONObject jb = JSON.parseObject(json);
            JSONObject jbs = jb.getJSONObject("InquiryStatus");
            // getIntValue yields 0 when DevType is absent, and 0 falls to the default case. A
            // missing InquiryStatus object throws and is caught, which returns null.
            int type = jbs.getIntValue("DevType");
            switch (type) {
                case 0x6e0000:
                    s = new SensorMagnetometer();
                    break;
                case 0x6f0000:
                    s = new SensorBodyInfrared();
                    break;
                case 0x700000:
                    s = new SensorWaterImmersion();
                    break;
                case 0x710000:
                    s = new SensorEnvironment();
                    break;
                case 0x720000:
                    s = new SensorFuelGas();
                    break;
                case 0x730000:
                    s = new SensorSmoke();
                    break;
                default:
                    s = null;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Delegation sits outside the try, so exceptions from the chosen handler reach the caller.
        if (s != null) {
            return s.getTips(json);
        }
        return null;
    }
}
