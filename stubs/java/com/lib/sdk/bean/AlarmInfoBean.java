// Stand-in for the vendor SDK bean AlarmInfoBean (device JSON "Alarm.PIR"; also "ConsSensorAlarm" of a sensor).
package com.lib.sdk.bean;

public class AlarmInfoBean {
    public boolean Enable;
    /** Seconds the PIR must keep detecting before it raises an alarm. */
    public float PIRCheckTime;
    public EventHandlerBean EventHandler;
    /** Present only on devices with SupportPirTimeSection. */
    public PirTimeSections PirTimeSection;

    /** What an alarm sets off. */
    public static class EventHandlerBean {
        /** Seconds before the same alarm is raised again. */
        public int EventLatch;
        /** Pushes a message to the phone. */
        public boolean MessageEnable;
        public boolean RecordEnable;
        public boolean SnapEnable;
        /** Seconds recorded after the alarm. */
        public int RecordLatch;
        public boolean PtzEnable;
        /** One [action, preset] pair per channel, e.g. [["Preset", 3]] or [["None", 0]]. */
        public Object[][] PtzLink;
    }

    public static class PirTimeSections {
        public PirTimeSection PirTimeSectionOne;
        public PirTimeSection PirTimeSectionTwo;

        public static class PirTimeSection {
            public boolean Enable;
            /** "HH:mm" */
            public String StartTime;
            /** "HH:mm" */
            public String EndTime;
            /** One bit per weekday. */
            public int WeekMask;
        }
    }
}
