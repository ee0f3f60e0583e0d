package com.sydevia.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * What the app reads of the device config "SystemInfo" when it reaches a device through its
 * hotspot: the serial number and the device type.
 */
public class SystemInfoBean {
    private String serialNo;
    private int deviceType;

    @JSONField(name = "SerialNo")
    public String getSerialNo() {
        return serialNo;
    }

    @JSONField(name = "SerialNo")
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /** 0 when the device does not report its type. */
    @JSONField(name = "DeviceType")
    public int getDeviceType() {
        return deviceType;
    }

    @JSONField(name = "DeviceType")
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
