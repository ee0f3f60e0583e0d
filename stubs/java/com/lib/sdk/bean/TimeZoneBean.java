// Stand-in for the vendor SDK bean TimeZoneBean (device JSON "System.TimeZone").
package com.lib.sdk.bean;

public class TimeZoneBean {
    /** Minutes west of UTC. */
    public int timeMin;
    public int FirstUserTimeZone;
}
