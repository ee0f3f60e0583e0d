// Stand-in for the vendor SDK bean DoorLockAuthManageBean ("DoorLockAuthManage" of a door lock):
// {"DoorLockID":"...","PassWdManger":{"Admin":[{"Serial":"001","NickName":"Tom","MessagePushEnable":true}],
//  "General":[...],"Guest":[...],"Temporary":[...],"Force":[...]},"FingerManger":{...},"CardManger":{...}}
package com.lib.sdk.bean.doorlock;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoorLockAuthManageBean {
    public String DoorLockID;
    /** Users who open by password. */
    public UserListBean PassWdManger;
    /** Users who open by fingerprint. */
    public UserListBean FingerManger;
    /** Users who open by card. */
    public UserListBean CardManger;

    /**
     * Every user of the three open types, in the order password, fingerprint, card and within each
     * Admin, General, Guest, Temporary, Force. Each user is marked with its open type and user type
     * and shows its open type in lists.
     */
    @JSONField(serialize = false)
    public List<UserListBean.UserBean> getAllUserInfo() {
        List<UserListBean.UserBean> all = new ArrayList<>();
        addUsers(all, PassWdManger, "PassWdManger");
        addUsers(all, FingerManger, "FingerManger");
        addUsers(all, CardManger, "CardManger");
        return all;
    }

    private static void addUsers(List<UserListBean.UserBean> all, UserListBean list, String openType) {
        if (list == null) {
            return;
        }
        addUsers(all, list.Admin, openType, "Admin");
        addUsers(all, list.General, openType, "General");
        addUsers(all, list.Guest, openType, "Guest");
        addUsers(all, list.Temporary, openType, "Temporary");
        addUsers(all, list.Force, openType, "Force");
    }

    private static void addUsers(List<UserListBean.UserBean> all, List<UserListBean.UserBean> users,
                                 String openType, String userType) {
        if (users == null) {
            return;
        }
        for (UserListBean.UserBean user : users) {
            if (user != null) {
                user.openDoorType = openType;
                user.doorLockUserType = userType;
                user.doorTypeShow = true;
                all.add(user);
            }
        }
    }

    /** Users of one open type, by user type. */
    public static class UserListBean {
        public List<UserBean> Admin;
        public List<UserBean> General;
        public List<UserBean> Guest;
        public List<UserBean> Temporary;
        public List<UserBean> Force;

        public static class UserBean implements Serializable, Cloneable {
            public String Serial;
            public String NickName;
            public boolean MessagePushEnable;

            private String openDoorType;
            private String doorLockUserType;
            private boolean doorTypeShow;

            /** "PassWdManger", "FingerManger" or "CardManger"; set by getAllUserInfo. */
            @JSONField(serialize = false, deserialize = false)
            public String getOpenDoorType() {
                return openDoorType;
            }

            /** "Admin", "General", "Guest", "Temporary" or "Force"; set by getAllUserInfo. */
            @JSONField(serialize = false, deserialize = false)
            public String getDoorLockUserType() {
                return doorLockUserType;
            }

            @JSONField(serialize = false, deserialize = false)
            public boolean isDoorTpyeShow() {
                return doorTypeShow;
            }

            @Override
            public UserBean clone() {
                try {
                    return (UserBean) super.clone();
                } catch (CloneNotSupportedException e) {
                    throw new AssertionError(e);
                }
            }

            /** The same user: same serial, open type and user type; the nickname may differ. */
            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof UserBean)) {
                    return false;
                }
                UserBean other = (UserBean) o;
                return same(Serial, other.Serial) && same(openDoorType, other.openDoorType)
                        && same(doorLockUserType, other.doorLockUserType);
            }

            @Override
            public int hashCode() {
                return Serial == null ? 0 : Serial.hashCode();
            }

            private static boolean same(String a, String b) {
                return a == null ? b == null : a.equals(b);
            }
        }
    }
}
