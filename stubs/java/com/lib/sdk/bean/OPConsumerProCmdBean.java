// Stand-in for the vendor SDK bean OPConsumerProCmdBean (device command "OPConsumerProCmd").
package com.lib.sdk.bean;

public class OPConsumerProCmdBean {
    /** Command, e.g. "SetConsSensorAlarm". */
    public String Cmd;
    /** Sensor id the command applies to. */
    public String Arg1;
    public AlarmInfoBean ConsSensorAlarm;
}
