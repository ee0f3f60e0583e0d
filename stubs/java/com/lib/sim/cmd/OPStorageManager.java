// Part of the FunSDK stand-in (the vendor's native device SDK): device operation "OPStorageManager" -
// {"Action":"Clear","Type":"Data","SerialNo":disk,"PartNo":partition} formats a partition of the card: its
// files are gone and all of its space is free.
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.sim.Device;
import com.lib.sim.SimError;

public class OPStorageManager implements DevCmd {
    @Override
    public String run(Device dev, String inJson) {
        Object v = inJson == null ? null : JSON.parse(inJson);
        if (!(v instanceof JSONObject) || !"Clear".equals(((JSONObject) v).getString("Action"))) {
            throw new SimError(EFUN_ERROR.DEV_NOT_SUPPORTED);
        }
        JSONObject req = (JSONObject) v;
        Object info = dev.config("StorageInfo");
        if (!dev.sdCard || !(info instanceof JSONArray) || req.getIntValue("SerialNo") >= ((JSONArray) info).size()) {
            throw new SimError(EFUN_ERROR.DEV_NO_SD_CARD);
        }
        JSONObject disk = ((JSONArray) info).getJSONObject(req.getIntValue("SerialNo"));
        JSONArray parts = disk.getJSONArray("Partition");
        int no = req.getIntValue("PartNo");
        if (parts == null || no >= parts.size()) {
            throw new SimError(EFUN_ERROR.DEV_NO_SD_CARD);
        }
        JSONObject part = parts.getJSONObject(no);
        part.put("RemainSpace", part.getString("TotalSpace"));
        dev.setConfig("StorageInfo", -1, info);
        dev.formattedAt = System.currentTimeMillis() + dev.clockOffsetMs;
        return null;
    }
}
