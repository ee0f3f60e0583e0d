// Stand-in for the vendor SDK struct H264_DVR_FILE_DATA: one record file (video or picture) on a device's card.
package com.lib.sdk.struct;

import com.basic.G;

import java.io.Serializable;

public class H264_DVR_FILE_DATA implements Serializable {
    public int st_0_nChannelN0;
    /** size in KB */
    public int st_1_size;
    public byte[] st_2_fileName = new byte[108];
    public SDK_SYSTEM_TIME st_3_beginTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_4_endTime = new SDK_SYSTEM_TIME();

    /** Not part of the struct: app-side download state of this file. */
    public int downloadStatus;
    /** Not part of the struct: position in the list it was found in. */
    public int seekPosition;

    public String getFileName() {
        return G.ToString(st_2_fileName);
    }

    /** Start, seconds since midnight. */
    public long getLongStartTime() {
        return st_3_beginTime.getSecondOfDay();
    }

    /** End, seconds since midnight. */
    public long getLongEndTime() {
        return st_4_endTime.getSecondOfDay();
    }

    /** "yyyy-MM-dd" of the start */
    public String getStartDate() {
        return st_3_beginTime.getTime(3);
    }

    /** "HH:mm:ss" of the start */
    public String getStartTimeOfDay() {
        return st_3_beginTime.getTime(2);
    }

    public boolean isContain(long secondOfDay) {
        return contrast(secondOfDay) == 0;
    }

    /** 0 when the time lies in this file, 1 when the file is later than it, -1 when earlier. */
    public int contrast(long secondOfDay) {
        if (secondOfDay < getLongStartTime()) {
            return 1;
        }
        if (secondOfDay > getLongEndTime()) {
            return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "H264_DVR_FILE_DATA[" + getFileName() + "," + st_3_beginTime + "-" + st_4_endTime.getTime(2) + "," + st_1_size + "KB]";
    }
}
