// Part of the FunSDK stand-in (the vendor's native device SDK): device command "OPMachine" - {"Action":"Reboot"}
// restarts the device (the phone's sessions end).
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.sim.Device;
import com.lib.sim.SimError;

public class OPMachine implements DevCmd {
    @Override
    public String run(Device dev, String inJson) {
        Object v = inJson == null ? null : JSON.parse(inJson);
        if (!(v instanceof JSONObject) || !"Reboot".equals(((JSONObject) v).getString("Action"))) {
            throw new SimError(EFUN_ERROR.DEV_NOT_SUPPORTED);
        }
        dev.rebootCount++;
        dev.sessions = 0;
        return null;
    }
}
