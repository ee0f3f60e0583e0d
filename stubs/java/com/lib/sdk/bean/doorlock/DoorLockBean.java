// Stand-in for the vendor SDK bean DoorLockBean (one door lock in the lock list a device returns).
package com.lib.sdk.bean.doorlock;

import com.lib.sdk.bean.AlarmInfoBean;

import java.util.List;

public class DoorLockBean {
    public String DoorLockID;
    public String DoorLockName;
    /** 0 is the remote unit, other values a lock. */
    public int DevType;
    public boolean Enable;
    /** 1 shows the lock as on. */
    public int LockStatus;
    public AlarmInfoBean.EventHandlerBean EventHandler;
    public List<TempPasswdBean> TempPasswd;
    public MessageStatisticsBean MessageStatistics;

    /** A temporary password of the lock. */
    public static class TempPasswdBean {
        public String Passwd;
        /** "yyyy-MM-dd HH:mm:ss" */
        public String StartTime;
        /** "yyyy-MM-dd HH:mm:ss" */
        public String EndTime;
        /** How many times it may be used. */
        public int VaildNum;
    }
}
