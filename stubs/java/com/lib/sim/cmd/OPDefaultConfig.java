// Part of the FunSDK stand-in (the vendor's native device SDK): device operation "OPDefaultConfig" -
// {"AllConfig":1} puts every config back to its factory value (the password is kept).
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.sim.Device;
import com.lib.sim.SimError;

public class OPDefaultConfig implements DevCmd {
    @Override
    public String run(Device dev, String inJson) {
        Object v = inJson == null ? null : JSON.parse(inJson);
        if (!(v instanceof JSONObject)) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        if (((JSONObject) v).getIntValue("AllConfig") == 1) {
            dev.restoreDefaults();
            dev.clockOffsetMs = 0;
        }
        return null;
    }
}
