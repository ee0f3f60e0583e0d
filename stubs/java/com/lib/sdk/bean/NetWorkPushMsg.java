// Stand-in for the vendor SDK bean NetWorkPushMsg (device JSON "NetWork.PushMsg").
package com.lib.sdk.bean;

public class NetWorkPushMsg {
    public BatteryLowBean BatteryLow;

    /** Push a message when the battery runs low. */
    public static class BatteryLowBean {
        public boolean Enable;
    }
}
