// Stand-in for the vendor SDK bean RecordParamBean (device JSON "Record", one entry per channel).
package com.lib.sdk.bean;

public class RecordParamBean {
    /** "ConfigRecord", "ManualRecord" or "ClosedRecord". */
    public String RecordMode;
    /** Minutes per record file. */
    public int PacketLength;
    /** Seconds recorded before an event. */
    public int PreRecord;
    /** [7 days][sections] hex masks, e.g. "0x00000007". */
    public String[][] Mask;
    /** [7 days][sections] like "1 00:00:00-24:00:00". */
    public String[][] TimeSection;
}
