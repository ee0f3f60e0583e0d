// Stand-in for the vendor SDK struct CONFIG_IPAddress: an IPv4 address as 4 bytes.
package com.lib.sdk.struct;

import java.io.Serializable;

public class CONFIG_IPAddress implements Serializable {
    public byte[] st_0_ip = new byte[4];

    /** "a.b.c.d" */
    public String getIp() {
        return (st_0_ip[0] & 0xFF) + "." + (st_0_ip[1] & 0xFF) + "." + (st_0_ip[2] & 0xFF) + "." + (st_0_ip[3] & 0xFF);
    }

    public void setIp(String ip) {
        String[] parts = ip == null ? new String[0] : ip.split("\\.");
        for (int i = 0; i < 4; i++) {
            st_0_ip[i] = (byte) (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
        }
    }
}
