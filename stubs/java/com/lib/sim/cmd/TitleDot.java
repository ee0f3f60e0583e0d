// Part of the FunSDK stand-in (the vendor's native device SDK): device command "TitleDot" - the channel title
// as a dot matrix (SDK_TitleDot struct) the device draws over its video.
package com.lib.sim.cmd;

import com.basic.G;
import com.lib.EFUN_ERROR;
import com.lib.sdk.struct.SDK_TitleDot;
import com.lib.sim.Device;
import com.lib.sim.SimError;

public class TitleDot implements DevCmd {
    @Override
    public String run(Device dev, String inJson) {
        throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
    }

    @Override
    public String run(Device dev, String inJson, byte[] raw) {
        if (raw == null || raw.length < 8) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        SDK_TitleDot head = new SDK_TitleDot();
        G.BytesToObj(head, raw);
        dev.titleDotWidth = head.st_0_width;
        dev.titleDotHeight = head.st_1_height;
        dev.titleDot = new byte[raw.length - 8];
        System.arraycopy(raw, 8, dev.titleDot, 0, dev.titleDot.length);
        return null;
    }
}
