// Stand-in for the vendor SDK struct SDK_FishEyeFrameHW: lens frame of a hardware-dewarped (frame type 3) fish-eye camera.
package com.lib.sdk.struct;

public class SDK_FishEyeFrameHW extends SDK_FishEyeFrame {
    public int st_0_version;
    /** 1, 2 = 360 degree lens; 3 = 180 degree lens */
    public int st_1_lensType;
    public int st_2_centerOffsetX;
    public int st_3_centerOffsetY;
    public int st_4_radius;
    public int st_5_imageWidth;
    public int st_6_imageHeight;
    public int st_7_viewAngle;
    public int st_8_viewMode;
}
