// Stand-in for the vendor SDK struct H264_DVR_FINDINFO: a record-file search request.
package com.lib.sdk.struct;

import com.basic.G;

import java.io.Serializable;

public class H264_DVR_FINDINFO implements Serializable {
    public int st_0_nChannelN0;
    /** FILE_TYPE_ALL_VIDEO, FILE_TYPE_VIDEO_BY_MASK (types in st_5_nTypeMask) or FILE_TYPE_PICTURE */
    public int st_1_nFileType;
    public H264_DVR_TIME st_2_startTime = new H264_DVR_TIME();
    public H264_DVR_TIME st_3_endTime = new H264_DVR_TIME();
    public byte[] st_4_szFileName = new byte[108];
    /** bit n set = record type n wanted (with FILE_TYPE_VIDEO_BY_MASK) */
    public int st_5_nTypeMask;
    /** 0 main stream, 1 sub stream */
    public int st_6_StreamType;

    public static final int FILE_TYPE_ALL_VIDEO = 0;
    public static final int FILE_TYPE_VIDEO_BY_MASK = 1;
    public static final int FILE_TYPE_PICTURE = 10;

    /** kind 1 = videos whose record type bit is set in mask; kind 0 = all videos. */
    public void SetFileTypes(int kind, int mask) {
        st_1_nFileType = kind;
        st_5_nTypeMask = mask;
    }

    public void setFileName(String name) {
        G.SetValue(st_4_szFileName, name);
    }
}
