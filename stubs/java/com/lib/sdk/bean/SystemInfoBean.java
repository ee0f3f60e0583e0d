// Stand-in for the vendor SDK bean SystemInfoBean (device JSON "SystemInfo"):
// {"SerialNo":"...","HardWare":"...","DeviceModel":"...","SoftWareVersion":"...","BuildTime":"...",
//  "DeviceRunTime":"0x00000E10"}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SystemInfoBean {
    private String serialNo;
    private String hardWare;
    private String deviceModel;
    private String softWareVersion;
    private String buildTime;
    /** Running time of the device as a hex string. */
    private String deviceRunTime;

    @JSONField(name = "SerialNo")
    public String getSerialNo() {
        return serialNo;
    }

    @JSONField(name = "SerialNo")
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    @JSONField(name = "HardWare")
    public String getHardWare() {
        return hardWare;
    }

    @JSONField(name = "HardWare")
    public void setHardWare(String hardWare) {
        this.hardWare = hardWare;
    }

    @JSONField(name = "DeviceModel")
    public String getDeviceModel() {
        return deviceModel;
    }

    @JSONField(name = "DeviceModel")
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    @JSONField(name = "SoftWareVersion")
    public String getSoftWareVersion() {
        return softWareVersion;
    }

    @JSONField(name = "SoftWareVersion")
    public void setSoftWareVersion(String softWareVersion) {
        this.softWareVersion = softWareVersion;
    }

    @JSONField(name = "BuildTime")
    public String getBuildTime() {
        return buildTime;
    }

    @JSONField(name = "BuildTime")
    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    @JSONField(name = "DeviceRunTime")
    public String getDeviceRunTime() {
        return deviceRunTime;
    }

    @JSONField(name = "DeviceRunTime")
    public void setDeviceRunTime(String deviceRunTime) {
        this.deviceRunTime = deviceRunTime;
    }
}
