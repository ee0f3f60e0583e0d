// Stand-in for the vendor SDK bean NetworkPmsBean (device JSON "NetWork.PMS").
package com.lib.sdk.bean;

public class NetworkPmsBean {
    /** Seconds between two alarm pushes. */
    public int PushInterval;
}
