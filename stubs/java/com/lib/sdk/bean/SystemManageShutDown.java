// Stand-in for the vendor SDK bean SystemManageShutDown (device JSON "System.ManageShutDown").
package com.lib.sdk.bean;

public class SystemManageShutDown {
    /** Seconds of idle time before the device sleeps, e.g. 15 or 30. */
    public int ShutDownMode;
}
