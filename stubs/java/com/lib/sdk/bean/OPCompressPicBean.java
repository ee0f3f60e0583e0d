// Stand-in for the vendor SDK bean OPCompressPicBean (device command "OPCompressPic": a thumbnail of a stored picture).
package com.lib.sdk.bean;

public class OPCompressPicBean {
    /** File name of the picture on the device. */
    public String PicName;
    public int Width;
    public int Height;
}
