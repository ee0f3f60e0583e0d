// Stand-in for the vendor SDK bean MessagePushAuthBean ("MessagePushAuth" of OPDoorLockProCmd):
// {"DoorLockID":"...","DoorLockUserId":"001","DoorLockUserType":"Admin","DoorLockOpenType":"FingerManger",
//  "MessagePushEnable":true}
package com.lib.sdk.bean.doorlock;

import com.alibaba.fastjson.annotation.JSONField;

public class MessagePushAuthBean {
    private String doorLockID;
    /** Serial of the lock user. */
    private String doorLockUserId;
    /** "Admin", "General", "Guest", "Temporary" or "Force". */
    private String doorLockUserType;
    /** "PassWdManger", "FingerManger" or "CardManger". */
    private String doorLockOpenType;
    /** Push a message when this user opens the door. */
    private boolean messagePushEnable;

    @JSONField(name = "DoorLockID")
    public String getDoorLockID() {
        return doorLockID;
    }

    @JSONField(name = "DoorLockID")
    public void setDoorLockID(String doorLockID) {
        this.doorLockID = doorLockID;
    }

    @JSONField(name = "DoorLockUserId")
    public String getDoorLockUserId() {
        return doorLockUserId;
    }

    @JSONField(name = "DoorLockUserId")
    public void setDoorLockUserId(String doorLockUserId) {
        this.doorLockUserId = doorLockUserId;
    }

    @JSONField(name = "DoorLockUserType")
    public String getDoorLockUserType() {
        return doorLockUserType;
    }

    @JSONField(name = "DoorLockUserType")
    public void setDoorLockUserType(String doorLockUserType) {
        this.doorLockUserType = doorLockUserType;
    }

    @JSONField(name = "DoorLockOpenType")
    public String getDoorLockOpenType() {
        return doorLockOpenType;
    }

    @JSONField(name = "DoorLockOpenType")
    public void setDoorLockOpenType(String doorLockOpenType) {
        this.doorLockOpenType = doorLockOpenType;
    }

    @JSONField(name = "MessagePushEnable")
    public boolean isMessagePushEnable() {
        return messagePushEnable;
    }

    @JSONField(name = "MessagePushEnable")
    public void setMessagePushEnable(boolean messagePushEnable) {
        this.messagePushEnable = messagePushEnable;
    }
}
