// Part of the FunSDK stand-in (the vendor's native device SDK): device command "ChannelTitle" - the channel
// names (["Front door"]), kept in the device's AVEnc.VideoWidget (ChannelTitle.Name of each channel).
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.sim.Device;
import com.lib.sim.SimError;

public class ChannelTitle implements DevCmd {
    @Override
    public String run(Device dev, String inJson) {
        Object widgets = dev.config("AVEnc.VideoWidget");
        if (!(widgets instanceof JSONArray)) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_NOT_SUPPORTED);
        }
        JSONArray list = (JSONArray) widgets;
        if (inJson == null) {
            JSONArray names = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject title = list.getJSONObject(i).getJSONObject("ChannelTitle");
                names.add(title == null ? "" : title.getString("Name"));
            }
            return names.toJSONString();
        }
        Object v = JSON.parse(inJson);
        if (!(v instanceof JSONArray)) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        JSONArray names = (JSONArray) v;
        for (int i = 0; i < names.size() && i < list.size(); i++) {
            JSONObject title = list.getJSONObject(i).getJSONObject("ChannelTitle");
            if (title == null) {
                title = new JSONObject();
                list.getJSONObject(i).put("ChannelTitle", title);
            }
            title.put("Name", names.getString(i));
        }
        dev.setConfig("AVEnc.VideoWidget", -1, list);
        return null;
    }
}
