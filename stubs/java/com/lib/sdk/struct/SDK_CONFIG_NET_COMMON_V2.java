// Stand-in for the vendor SDK struct SDK_CONFIG_NET_COMMON_V2 (244 bytes): a device's network identity as
// found by LAN search or reported by Wi-Fi configuration.
package com.lib.sdk.struct;

import com.basic.G;

import java.io.Serializable;

public class SDK_CONFIG_NET_COMMON_V2 implements Serializable {
    public byte[] st_00_HostName = new byte[16];
    public CONFIG_IPAddress st_01_HostIP = new CONFIG_IPAddress();
    public CONFIG_IPAddress st_02_Submask = new CONFIG_IPAddress();
    public CONFIG_IPAddress st_03_Gateway = new CONFIG_IPAddress();
    public int st_04_HttpPort;
    public int st_05_TCPPort;
    public int st_06_SSLPort;
    public int st_07_UDPPort;
    public int st_08_MaxConn;
    public int st_09_MonMode;
    public int st_10_MaxBps;
    public int st_11_TransferPlan;
    public int st_12_bUseHSDownLoad;
    public byte[] st_13_sMac = new byte[32];
    /** serial number */
    public byte[] st_14_sSn = new byte[64];
    public int st_15_DeviceType;
    public byte[] st_16_Reserved = new byte[80];

    /** Two records are the same device when their serial numbers match. */
    @Override
    public boolean equals(Object o) {
        return o instanceof SDK_CONFIG_NET_COMMON_V2
                && G.ToString(st_14_sSn).equals(G.ToString(((SDK_CONFIG_NET_COMMON_V2) o).st_14_sSn));
    }

    @Override
    public int hashCode() {
        return G.ToString(st_14_sSn).hashCode();
    }

    @Override
    public String toString() {
        return "SDK_CONFIG_NET_COMMON_V2[" + G.ToString(st_14_sSn) + "," + st_01_HostIP.getIp() + ",type=" + st_15_DeviceType + "]";
    }
}
