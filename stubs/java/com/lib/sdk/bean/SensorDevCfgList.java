// Stand-in for the vendor SDK bean SensorDevCfgList (one entry of "SensorDevCfgList" in "Consumer.SensorAlarm").
package com.lib.sdk.bean;

public class SensorDevCfgList {
    public String DevID;
    public String DevName;
    public int DevType;
    public AlarmInfoBean ConsSensorAlarm;
}
