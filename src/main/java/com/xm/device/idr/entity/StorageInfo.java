package com.xm.device.idr.entity;

import java.util.List;

/**
 * One disk of the device's "StorageInfo" config: its partitions, sizes as hex megabytes.
 */
public class StorageInfo {
    public int PartNumber;
    public List<PartitionBean> Partition;

    public static class PartitionBean {
        public String TotalSpace;
        public String RemainSpace;
    }
}
