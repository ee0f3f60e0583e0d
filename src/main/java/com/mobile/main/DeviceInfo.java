package com.mobile.main;

/**
 * How the phone reaches the device it works on.
 */
public class DeviceInfo {
    /** 0 P2P, 1 transmit (relay), 2 direct IP, 5 RPS, 6 RTS P2P, 7 RTS proxy. */
    public int nNetConnnectType;
    /** Relay limits, when the server gives them; Status[0] is the number of streams allowed at once. */
    public TransmitInfo info;

    public static class TransmitInfo {
        public int[] Status;
    }
}
