// Part of the FunSDK stand-in (the vendor's native device SDK): device command "OPTimeQuery" - the device clock.
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.lib.sim.Device;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class OPTimeQuery implements DevCmd {
    /** "yyyy-MM-dd HH:mm:ss" of the device clock */
    @Override
    public String run(Device dev, String inJson) {
        long now = System.currentTimeMillis() + dev.clockOffsetMs;
        return JSON.toJSONString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
    }
}
