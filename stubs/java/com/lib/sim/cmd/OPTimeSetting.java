// Part of the FunSDK stand-in (the vendor's native device SDK): device command "OPTimeSetting" - sets the
// device clock to "yyyy-MM-dd HH:mm:ss".
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.lib.EFUN_ERROR;
import com.lib.sim.Device;
import com.lib.sim.SimError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stores the clock as an offset from host time, which OPTimeQuery adds back; any bad input gives
 * DEV_CONFIG_PARSE_ERROR.
 */
public class OPTimeSetting implements DevCmd {
    @Override
    public String run(Device dev, String inJson) {
        try {
            Object v = inJson == null ? null : JSON.parse(inJson);
            if (!(v instanceof String)) {
                throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
            }
            long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse((String) v).getTime();
            dev.clockOffsetMs = t - System.currentTimeMillis();
            return null;
        } catch (ParseException | RuntimeException e) {
            if (e instanceof SimError) {
                throw (SimError) e;
            }
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
    }
}
