// Stand-in for the vendor SDK struct H264_DVR_TIME: a time of a file search request.
package com.lib.sdk.struct;

import java.io.Serializable;

public class H264_DVR_TIME implements Serializable {
    public int st_0_dwYear;
    public int st_1_dwMonth;
    public int st_2_dwDay;
    public int st_3_dwHour;
    public int st_4_dwMinute;
    public int st_5_dwSecond;
}
