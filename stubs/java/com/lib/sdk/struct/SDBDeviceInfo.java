// Stand-in for the vendor SDK struct SDBDeviceInfo: one entry of an account's device list (C layout via com.basic.G).
package com.lib.sdk.struct;

import com.basic.G;

import java.io.Serializable;

public class SDBDeviceInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** serial number (device id) */
    public byte[] st_0_Devmac = new byte[64];
    public byte[] st_1_Devname = new byte[128];
    public byte[] st_2_Devip = new byte[64];
    public int st_3_nPort;
    public byte[] st_4_loginName = new byte[16];
    public byte[] st_5_loginPsw = new byte[80];
    public int st_6_nDMZTcpPort;
    public int st_7_nType;

    /** Not part of the struct: last state reported by SysGetDevState. */
    public boolean isOnline;
    /** Not part of the struct: channel names read from the device, if any. */
    private String[] channel;

    public String getSN() {
        return G.ToString(st_0_Devmac);
    }

    public void setChannel(String[] channelNames) {
        channel = channelNames;
    }

    public String[] getChannel() {
        return channel;
    }

    @Override
    public Object clone() {
        try {
            SDBDeviceInfo copy = (SDBDeviceInfo) super.clone();
            copy.st_0_Devmac = st_0_Devmac.clone();
            copy.st_1_Devname = st_1_Devname.clone();
            copy.st_2_Devip = st_2_Devip.clone();
            copy.st_4_loginName = st_4_loginName.clone();
            copy.st_5_loginPsw = st_5_loginPsw.clone();
            copy.channel = channel == null ? null : channel.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "SDBDeviceInfo[" + getSN() + "," + G.ToString(st_1_Devname) + ",type=" + st_7_nType + "]";
    }
}
