package com.xm.device.idr.entity;

/**
 * EventBus event: the SD-card state a door bell reported with its battery (-2 unknown, -1 and 0
 * no card, 1 card ready, 2 card loading).
 */
public class BatteryStorageResult {
    private int mStorageStatus;

    public BatteryStorageResult(int storageStatus) {
        mStorageStatus = storageStatus;
    }

    public int getStorageStatus() {
        return mStorageStatus;
    }
}
