// Stand-in for the vendor SDK bean GeneralInfoBean (device JSON "General.General").
package com.lib.sdk.bean;

public class GeneralInfoBean {
    /** "OverWrite" or "StopRecord": what recording does when the disk is full. */
    public String OverWrite;
}
