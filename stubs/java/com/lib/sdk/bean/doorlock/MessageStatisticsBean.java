// Stand-in for the vendor SDK bean MessageStatisticsBean ("MessageStatistics" of a door lock):
// {"DoorLockID":"...","Enable":true}
package com.lib.sdk.bean.doorlock;

import com.alibaba.fastjson.annotation.JSONField;

public class MessageStatisticsBean {
    private String doorLockId;
    /** The lock reports its door-open counts. */
    private boolean enable;

    @JSONField(name = "DoorLockID")
    public String getDoorLockId() {
        return doorLockId;
    }

    @JSONField(name = "DoorLockID")
    public void setDoorLockId(String doorLockId) {
        this.doorLockId = doorLockId;
    }

    @JSONField(name = "Enable")
    public boolean isEnable() {
        return enable;
    }

    @JSONField(name = "Enable")
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
