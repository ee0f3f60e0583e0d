// Stand-in for the vendor SDK bean CameraParamBean (device JSON "Camera.Param", one entry per channel).
package com.lib.sdk.bean;

public class CameraParamBean {
    /** Hex string, e.g. "0x00000001"; the app reads the number after "0x". */
    public String DayNightColor;
    /** Day/night switch threshold. */
    public int DncThr;
    /** "0x00000000" or "0x00000001". */
    public String PictureFlip;
    /** "0x00000000" or "0x00000001". */
    public String PictureMirror;
}
