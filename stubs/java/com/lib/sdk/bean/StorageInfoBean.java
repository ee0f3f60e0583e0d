// Stand-in for the vendor SDK bean StorageInfoBean (device JSON "StorageInfo", one entry per disk).
package com.lib.sdk.bean;

import java.util.List;

public class StorageInfoBean {
    public int PartNumber;
    public List<Partition> Partition;

    public static class Partition {
        public int DirverType;
        /** Hex size, e.g. "0x00003A98"; "0x00000000" means no card. */
        public String TotalSpace;
        /** Hex size. */
        public String RemainSpace;
    }
}
