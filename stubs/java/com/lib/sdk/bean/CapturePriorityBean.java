// Stand-in for the vendor SDK bean CapturePriorityBean (device JSON "WorkMode.CapturePriority").
package com.lib.sdk.bean;

public class CapturePriorityBean {
    public int Type;
}
