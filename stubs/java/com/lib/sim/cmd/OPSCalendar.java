// Part of the FunSDK stand-in (the vendor's native device SDK): device command "OPSCalendar" - which days of a
// month have files on the card: {"Year":y,"Month":m,"FileType":"h264"|"jpg"} -> {"Mask":"0x.."} (bit n-1 = day n).
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.sim.Device;
import com.lib.sim.SimError;

import java.util.Calendar;

public class OPSCalendar implements DevCmd {
    @Override
    public String run(Device dev, String inJson) {
        Object v = inJson == null ? null : JSON.parse(inJson);
        if (!(v instanceof JSONObject)) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        if (!dev.sdCard) {
            throw new SimError(EFUN_ERROR.DEV_NO_SD_CARD);
        }
        JSONObject req = (JSONObject) v;
        boolean pictures = "jpg".equalsIgnoreCase(req.getString("FileType"));
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(req.getIntValue("Year"), req.getIntValue("Month") - 1, 1);
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        long mask = 0;
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            if (!(pictures ? dev.picturesOf(day) : dev.recordingsOf(day)).isEmpty()) {
                mask |= 1L << (d - 1);
            }
        }
        JSONObject out = new JSONObject();
        out.put("Mask", String.format("0x%08X", mask));
        return out.toJSONString();
    }
}
