// Stand-in for the vendor SDK bean CameraParamExBean (device JSON "Camera.ParamEx").
package com.lib.sdk.bean;

public class CameraParamExBean {
    /** 1 when the low-light mode is on, 0 when off. */
    public int LowLuxMode;
}
