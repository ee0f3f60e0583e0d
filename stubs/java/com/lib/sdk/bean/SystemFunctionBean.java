// Stand-in for the vendor SDK bean SystemFunctionBean (device JSON "SystemFunction"): the device's abilities.
package com.lib.sdk.bean;

/**
 * Groups the device's ability flags under OtherFunction, which stays null and each flag false
 * until filled.
 */
public class SystemFunctionBean {
    public OtherFunctionBean OtherFunction;

    public static class OtherFunctionBean {
        public boolean SupportCapturePriority;
        public boolean SupportDetectTrack;
        public boolean SupportDevRingControl;
        public boolean SupportDoorLock;
        public boolean SupportForceShutDownControl;
        public boolean SupportIntervalWakeUp;
        public boolean SupportKeySwitchManager;
        public boolean SupportLowLuxMode;
        public boolean SupportNoDisturbing;
        public boolean SupportNotifyLight;
        public boolean SupportPTZTour;
        public boolean SupportPirAlarm;
        public boolean SupportPirTimeSection;
        public boolean SupportPushLowBatteryMsg;
        public boolean SupportReserveWakeUp;
        public boolean SupportSetSnapFormat;
        public boolean SupportWifiSmartWakeup;
    }
}
