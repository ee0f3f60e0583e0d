// Part of the FunSDK stand-in (the vendor's native device SDK): device command "OPConsumerProCmd" (2046) of a
// camera with wireless sensors - {"Cmd":"SetConsSensorAlarm","Arg1":sensor id,"ConsSensorAlarm":{..}} replaces
// the alarm set-up (e.g. the preset it turns the camera to, EventHandler.PtzLink) of that sensor in the
// device's "Consumer.SensorAlarm".
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.sim.Device;
import com.lib.sim.SimError;

public class OPConsumerProCmd implements DevCmd {
    @Override
    public String run(Device dev, String inJson) {
        Object v = inJson == null ? null : JSON.parse(inJson);
        if (!(v instanceof JSONObject) || !"SetConsSensorAlarm".equals(((JSONObject) v).getString("Cmd"))) {
            throw new SimError(EFUN_ERROR.DEV_NOT_SUPPORTED);
        }
        JSONObject req = (JSONObject) v;
        Object cfg = dev.config("Consumer.SensorAlarm");
        JSONArray sensors = cfg instanceof JSONObject ? ((JSONObject) cfg).getJSONArray("SensorDevCfgList") : null;
        for (int i = 0; sensors != null && i < sensors.size(); i++) {
            if (sensors.getJSONObject(i).getString("DevID").equals(req.getString("Arg1"))) {
                if (req.getJSONObject("ConsSensorAlarm") == null) {
                    throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
                }
                sensors.getJSONObject(i).put("ConsSensorAlarm", req.getJSONObject("ConsSensorAlarm"));
                dev.setConfig("Consumer.SensorAlarm", -1, cfg);
                return null;
            }
        }
        throw new SimError(EFUN_ERROR.DEV_CONFIG_NOT_SUPPORTED);
    }
}
