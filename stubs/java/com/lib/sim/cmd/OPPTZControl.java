// Part of the FunSDK stand-in (the vendor's native device SDK): device command "OPPTZControl" (1400) - the preset
// positions of a PTZ camera, kept per channel in its "Uart.PTZPreset" ([[{"Id":n,"PresetName":..}, ..]]):
// {"Command":"SetPreset"|"GotoPreset"|"ClearPreset"|"SetPresetName","Parameter":{"Channel":c,"Preset":n,"PresetName":..}}.
// The camera turns to a preset it has (lastPtz "GotoPreset,n"); an unknown preset is refused. "StartTour" and
// "StopTour" ({"Channel":c,"Tour":t}) run the tour t of its "Uart.PTZTour" (lastPtz "StartTour,t" / "StopTour,t");
// a tour it does not have, or one without points, is refused.
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.sim.Device;
import com.lib.sim.SimError;

public class OPPTZControl implements DevCmd {
    @Override
    public String run(Device dev, String inJson) {
        Object v = inJson == null ? null : JSON.parse(inJson);
        if (!(v instanceof JSONObject) || ((JSONObject) v).getJSONObject("Parameter") == null) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        JSONObject req = (JSONObject) v;
        JSONObject p = req.getJSONObject("Parameter");
        Object all = dev.config("Uart.PTZPreset");
        int chn = p.getIntValue("Channel");
        if (!(all instanceof JSONArray) || chn >= ((JSONArray) all).size()) {
            throw new SimError(EFUN_ERROR.DEV_NOT_SUPPORTED);
        }
        JSONArray presets = ((JSONArray) all).getJSONArray(chn);
        int id = p.getIntValue("Preset");
        int at = -1;
        for (int i = 0; i < presets.size(); i++) {
            if (presets.getJSONObject(i).getIntValue("Id") == id) {
                at = i;
            }
        }
        String cmd = String.valueOf(req.getString("Command"));
        switch (cmd) {
            case "StartTour":
            case "StopTour": {
                Object tour = dev.config("Uart.PTZTour");
                int t = p.getIntValue("Tour");
                if (!(tour instanceof JSONObject) || ((JSONObject) tour).getIntValue("Id") != t
                        || ((JSONObject) tour).getJSONArray("Tour") == null || ((JSONObject) tour).getJSONArray("Tour").isEmpty()) {
                    throw new SimError(EFUN_ERROR.DEV_CONFIG_NOT_SUPPORTED);
                }
                dev.lastPtz = cmd + "," + t;
                return null;
            }
            case "SetPreset": {
                JSONObject preset = new JSONObject(true);
                preset.put("Id", id);
                preset.put("PresetName", p.getString("PresetName") == null ? "" : p.getString("PresetName"));
                if (at >= 0) {
                    presets.set(at, preset);
                } else {
                    presets.add(preset);
                }
                break;
            }
            case "GotoPreset":
            case "ClearPreset":
            case "SetPresetName":
                if (at < 0) {
                    throw new SimError(EFUN_ERROR.DEV_CONFIG_NOT_SUPPORTED);
                }
                if (cmd.equals("GotoPreset")) {
                    dev.lastPtz = "GotoPreset," + id;
                    return null;
                }
                if (cmd.equals("ClearPreset")) {
                    presets.remove(at);
                } else {
                    presets.getJSONObject(at).put("PresetName", p.getString("PresetName"));
                }
                break;
            default:
                throw new SimError(EFUN_ERROR.DEV_NOT_SUPPORTED);
        }
        dev.setConfig("Uart.PTZPreset", -1, all);
        return null;
    }
}
