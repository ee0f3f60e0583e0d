// Stand-in for the vendor SDK bean NetWorkWiFiBean (device JSON "NetWork.Wifi"):
// {"SSID":"home","Keys":"secret","KeyType":1,"Auth":"WPA2","EncrypType":"AES"}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class NetWorkWiFiBean {
    private String ssid;
    /** Wi-Fi password. */
    private String keys;
    private int keyType;
    /** Authentication, e.g. "WPA2". */
    private String auth;
    /** Cipher, e.g. "AES". */
    private String encrypType;

    @JSONField(name = "SSID")
    public String getSsid() {
        return ssid;
    }

    @JSONField(name = "SSID")
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @JSONField(name = "Keys")
    public String getKeys() {
        return keys;
    }

    @JSONField(name = "Keys")
    public void setKeys(String keys) {
        this.keys = keys;
    }

    @JSONField(name = "KeyType")
    public int getKeyType() {
        return keyType;
    }

    @JSONField(name = "KeyType")
    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    @JSONField(name = "Auth")
    public String getAuth() {
        return auth;
    }

    @JSONField(name = "Auth")
    public void setAuth(String auth) {
        this.auth = auth;
    }

    @JSONField(name = "EncrypType")
    public String getEncrypType() {
        return encrypType;
    }

    @JSONField(name = "EncrypType")
    public void setEncrypType(String encrypType) {
        this.encrypType = encrypType;
    }
}
