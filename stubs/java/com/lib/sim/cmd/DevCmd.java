// Part of the FunSDK stand-in (the vendor's native device SDK): a device command of the stand-in devices.
// FunSDK finds the handler of a command (DevCmdGeneral, or a DevGetConfigByJson/DevSetConfigByJson name that
// is really an operation) as the class com.lib.sim.cmd.<name without dots>; commands without a handler act
// on the device's config store of that name.
package com.lib.sim.cmd;

import com.lib.sim.Device;

public interface DevCmd {
    /**
     * inJson: the value member of the request envelope {"Name":name, name: value, ...} as JSON text (the whole
     * text when it is JSON but no envelope), null when the request carries no JSON. Returns the reply value as
     * JSON text (it goes back inside {"Name":name, name: value, "Ret":100, ...}), or null for a reply without
     * data. Throws SimError to refuse (a positive code, for DevCmdGeneral: the device answers with that "Ret").
     */
    String run(Device dev, String inJson);

    /** For commands whose input is a struct rather than JSON; raw is the request bytes as sent. */
    default String run(Device dev, String inJson, byte[] raw) {
        return run(dev, inJson);
    }
}
