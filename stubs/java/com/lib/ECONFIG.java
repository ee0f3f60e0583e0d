// Stand-in for the vendor SDK constants com.lib.ECONFIG: ids of binary (struct) configs for FunSDK.DevSetConfig.
package com.lib;

public class ECONFIG {
    /** SDK_SYSTEM_TIME: the device clock */
    public static final int SYS_TIME = 1;
    /** SDK_TimeZone: the device time zone */
    public static final int CFG_TIME_ZONE = 2;
}
