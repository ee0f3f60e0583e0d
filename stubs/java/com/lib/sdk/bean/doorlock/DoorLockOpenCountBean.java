// Stand-in for the vendor SDK bean DoorLockOpenCountBean (the "DoorLockOpenCount" message of a door lock):
// {"FingerPrint":[{"UserNickName":"Tom","OpenCount":3}],"Card":[...],"Passwd":[...]}
package com.lib.sdk.bean.doorlock;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoorLockOpenCountBean implements Serializable {
    /** Opens by fingerprint, per user. */
    public List<MsgUserInfo> FingerPrint;
    /** Opens by card, per user. */
    public List<MsgUserInfo> Card;
    /** Opens by password, per user. */
    public List<MsgUserInfo> Passwd;

    /** Every user of the three lists, each marked with its list name as open type. */
    @JSONField(serialize = false)
    public List<MsgUserInfo> getAllMsgUserInfo() {
        List<MsgUserInfo> all = new ArrayList<>();
        addUsers(all, FingerPrint, "FingerPrint");
        addUsers(all, Card, "Card");
        addUsers(all, Passwd, "Passwd");
        return all;
    }

    private static void addUsers(List<MsgUserInfo> all, List<MsgUserInfo> users, String openType) {
        if (users == null) {
            return;
        }
        for (MsgUserInfo user : users) {
            if (user != null) {
                user.openDoorType = openType;
                all.add(user);
            }
        }
    }

    /** How often one user opened the door. */
    public static class MsgUserInfo implements Serializable {
        private String userNickName;
        private int openCount;
        private String openDoorType;

        @JSONField(name = "UserNickName")
        public String getUserNickName() {
            return userNickName;
        }

        @JSONField(name = "UserNickName")
        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }

        @JSONField(name = "OpenCount")
        public int getOpenCount() {
            return openCount;
        }

        @JSONField(name = "OpenCount")
        public void setOpenCount(int openCount) {
            this.openCount = openCount;
        }

        /** "FingerPrint", "Card" or "Passwd"; set by getAllMsgUserInfo. */
        @JSONField(serialize = false, deserialize = false)
        public String getOpenDoorType() {
            return openDoorType;
        }
    }
}
