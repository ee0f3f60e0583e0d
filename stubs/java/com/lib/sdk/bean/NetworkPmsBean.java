// Stand-in for the vendor SDK bean NetworkPmsBean (device JSON "NetWork.PMS").
package com.lib.sdk.bean;

public class NetworkPmsBean {
    /** Alarm pushes through the push server on or off. */
    public boolean Enable;
    /** Seconds between two alarm pushes. */
    public int PushInterval;
    public int Port;
    public String ServName;
    public String BoxID;
}
