// Stand-in for the vendor SDK bean SysDevAbilityInfoBean (asks the server which services a device has).
// Request (getSendJson): {"SerialNo":"<devId>","DevType":7,"HardWare":"...","SoftWareVersion":"...",
//   "Abilities":["weixin.alarmnotify"]}
// Reply (parseJson): {"Abilities":{"weixin.alarmnotify":true}}
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SysDevAbilityInfoBean {
    private final SystemInfoBean systemInfo;
    private final String devId;
    private final int devType;
    private JSONObject abilities = new JSONObject();

    public SysDevAbilityInfoBean(SystemInfoBean systemInfo, String devId, int devType) {
        this.systemInfo = systemInfo;
        this.devId = devId;
        this.devType = devType;
    }

    /** Request for one ability of this device. */
    public String getSendJson(String ability) {
        JSONObject request = new JSONObject(true);
        request.put("SerialNo", devId);
        request.put("DevType", devType);
        if (systemInfo != null) {
            request.put("HardWare", systemInfo.getHardWare());
            request.put("SoftWareVersion", systemInfo.getSoftWareVersion());
        }
        JSONArray asked = new JSONArray();
        asked.add(ability);
        request.put("Abilities", asked);
        return request.toJSONString();
    }

    /** Keeps the reply's abilities; false when it holds no "Abilities" object. */
    public boolean parseJson(String json) {
        try {
            JSONObject reply = JSON.parseObject(json);
            JSONObject found = reply == null ? null : reply.getJSONObject("Abilities");
            if (found == null) {
                return false;
            }
            abilities = found;
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** True when the last parsed reply marks the ability as supported. */
    public boolean isConfigSupport(String ability) {
        try {
            return abilities.getBooleanValue(ability);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
