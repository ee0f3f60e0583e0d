// Stand-in for the vendor SDK bean ConsumerSensorAlarm (device JSON "Consumer.SensorAlarm").
package com.lib.sdk.bean;

import java.util.List;

public class ConsumerSensorAlarm {
    public List<Object> CurMode;
    public List<String> DefineName;
    /** The linked sensors. */
    public List<SensorDevCfgList> SensorDevCfgList;
}
