/*
 * Carries one door-lock operation: a parse name and operation id as static constants, a command
 * string, and optional payload fields for temporary passwords, alarms, auth management, push
 * authorisation and message statistics.
 */
package com.lib.sdk.bean.doorlock;

import com.lib.sdk.bean.AlarmInfoBean;

import java.util.List;

public class OPDoorLockProCmd  {
    public static String JSON_NAME = "OPDoorLockProCmd"; // 参数解析名称
    public static int JSON_ID = 0x7FE; // 操作Id

    public String Cmd; // 命令

    public String Arg1;
    public String Arg2;
    public List<DoorLockBean.TempPasswdBean> TempPasswd;
    public AlarmInfoBean ConsSensorAlarm;

    public List<DoorLockAuthManageBean> DoorLockAuthManage;
    public MessagePushAuthBean MessagePushAuth;
    public MessageStatisticsBean    MessageStatistics;

}
