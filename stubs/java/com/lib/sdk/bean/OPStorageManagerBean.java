// Stand-in for the vendor SDK bean OPStorageManagerBean (device command "OPStorageManager"):
// {"Action":"Clear","Type":"Data","SerialNo":0,"PartNo":0}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OPStorageManagerBean {
    /** "Clear" formats. */
    private String action;
    private String type;
    /** Disk number. */
    private int serialNo;
    /** Partition number. */
    private int partNo;

    @JSONField(name = "Action")
    public String getAction() {
        return action;
    }

    @JSONField(name = "Action")
    public void setAction(String action) {
        this.action = action;
    }

    @JSONField(name = "Type")
    public String getType() {
        return type;
    }

    @JSONField(name = "Type")
    public void setType(String type) {
        this.type = type;
    }

    @JSONField(name = "SerialNo")
    public int getSerialNo() {
        return serialNo;
    }

    @JSONField(name = "SerialNo")
    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    @JSONField(name = "PartNo")
    public int getPartNo() {
        return partNo;
    }

    @JSONField(name = "PartNo")
    public void setPartNo(int partNo) {
        this.partNo = partNo;
    }
}
