// Stand-in for the vendor SDK struct SDK_SYSTEM_TIME: a device date and time.
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_SYSTEM_TIME implements Serializable {
    public int st_0_year;
    /** 1..12 */
    public int st_1_month;
    public int st_2_day;
    /** 0 = Sunday */
    public int st_3_wday;
    public int st_4_hour;
    public int st_5_minute;
    public int st_6_second;
    public int st_7_isdst;

    /**
     * Format 0: "yyyyMMddHHmmss" (sorts in time order and fits in file names);
     * 1: "yyyy-MM-dd HH:mm:ss"; 2: "HH:mm:ss"; 3: "yyyy-MM-dd".
     */
    public String getTime(int format) {
        switch (format) {
            case 1:
                return String.format("%04d-%02d-%02d %02d:%02d:%02d", st_0_year, st_1_month, st_2_day, st_4_hour, st_5_minute, st_6_second);
            case 2:
                return String.format("%02d:%02d:%02d", st_4_hour, st_5_minute, st_6_second);
            case 3:
                return String.format("%04d-%02d-%02d", st_0_year, st_1_month, st_2_day);
            default:
                return String.format("%04d%02d%02d%02d%02d%02d", st_0_year, st_1_month, st_2_day, st_4_hour, st_5_minute, st_6_second);
        }
    }

    /** Seconds since midnight. */
    public int getSecondOfDay() {
        return st_4_hour * 3600 + st_5_minute * 60 + st_6_second;
    }

    @Override
    public String toString() {
        return getTime(1);
    }
}
