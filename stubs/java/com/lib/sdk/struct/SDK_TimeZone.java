// Stand-in for the vendor SDK struct SDK_TimeZone (config ECONFIG.CFG_TIME_ZONE).
package com.lib.sdk.struct;

public class SDK_TimeZone {
    /** minutes west of UTC (UTC+8 is -480) */
    public int st_0_minuteswest;
    public int st_1_FistUserTimeZone;
}
