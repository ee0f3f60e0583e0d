// Stand-in for the vendor SDK bean WifiWakeupBean (device JSON "NetWork.WifiWakeupType").
package com.lib.sdk.bean;

public class WifiWakeupBean {
    public int Type;
}
