// Stand-in for the vendor SDK struct SDK_TitleDot: the channel title as a 1-bit-per-pixel dot matrix (command "TitleDot").
package com.lib.sdk.struct;

public class SDK_TitleDot {
    public short st_0_width;
    public short st_1_height;
    /** bytes used in st_3_pDotBuf */
    public int st_2_size;
    public byte[] st_3_pDotBuf;

    public SDK_TitleDot() {
        this(0, 0);
    }

    public SDK_TitleDot(int width, int height) {
        st_0_width = (short) width;
        st_1_height = (short) height;
        st_2_size = (width * height + 7) / 8;
        st_3_pDotBuf = new byte[st_2_size];
    }
}
