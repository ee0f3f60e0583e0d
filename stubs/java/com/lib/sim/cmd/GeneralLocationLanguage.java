// Part of the FunSDK stand-in (the vendor's native device SDK): config "General.Location.Language" - the
// language of the device's voice and menus, kept in its General.Location; a new language takes effect when the
// device restarts, so setting one answers "saved, restarting" (-11401) and the device reboots.
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.sim.Device;
import com.lib.sim.SimError;

public class GeneralLocationLanguage implements DevCmd {
    @Override
    public String run(Device dev, String inJson) {
        Object location = dev.config("General.Location");
        if (!(location instanceof JSONObject)) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_NOT_SUPPORTED);
        }
        JSONObject loc = (JSONObject) location;
        if (inJson == null) {
            return JSON.toJSONString(loc.getString("Language"));
        }
        Object v = JSON.parse(inJson);
        if (!(v instanceof String)) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        if (!v.equals(loc.getString("Language"))) {
            loc.put("Language", v);
            dev.setConfig("General.Location", -1, loc);
            dev.rebootCount++;
            dev.sessions = 0;
            throw new SimError(EFUN_ERROR.DEV_CONFIG_NEEDS_REBOOT);
        }
        return null;
    }
}
