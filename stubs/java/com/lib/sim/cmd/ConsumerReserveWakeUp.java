// Part of the FunSDK stand-in (the vendor's native device SDK): device command "Consumer.ReserveWakeUp" (3018) of a
// door bell - its reserved wake-up calls, {"Action":"GetAllReserveItem|AddReserveItem|ChangeReserveItem|
// DeleteReserveItem","Parameter":{"ID":..,"Name":..,"DateTime":..,"Loop":..,...}}. The app names each request
// after its action, so GetAllReserveItem, AddReserveItem, ChangeReserveItem and DeleteReserveItem are this command.
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.sim.Device;
import com.lib.sim.SimError;

public class ConsumerReserveWakeUp implements DevCmd {
    /** The calls are kept in the device's config of this name (a list of Parameter). */
    static final String STORE = "Consumer.ReserveWakeUp";

    @Override
    public String run(Device dev, String inJson) {
        if (dev.ability("OtherFunction/SupportReserveWakeUp") != 1) {
            throw new SimError(EFUN_ERROR.DEV_NOT_SUPPORTED);
        }
        Object v = inJson == null ? null : JSON.parse(inJson);
        if (!(v instanceof JSONObject) || ((JSONObject) v).getString("Action") == null) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        JSONObject req = (JSONObject) v;
        Object stored = dev.config(STORE);
        JSONArray items = stored instanceof JSONArray ? (JSONArray) stored : new JSONArray();
        String action = req.getString("Action");
        if ("GetAllReserveItem".equals(action)) {
            return items.toJSONString();
        }
        JSONObject item = req.getJSONObject("Parameter");
        if (item == null || item.getString("ID") == null) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        int at = -1;
        for (int i = 0; i < items.size(); i++) {
            if (item.getString("ID").equals(items.getJSONObject(i).getString("ID"))) {
                at = i;
            }
        }
        switch (action) {
            case "AddReserveItem":
                if (at >= 0) {
                    throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
                }
                items.add(item);
                break;
            case "ChangeReserveItem":
            case "DeleteReserveItem":
                if (at < 0) {
                    throw new SimError(EFUN_ERROR.DEV_CONFIG_NOT_SUPPORTED);
                }
                if ("ChangeReserveItem".equals(action)) {
                    items.set(at, item);
                } else {
                    items.remove(at);
                }
                break;
            default:
                throw new SimError(EFUN_ERROR.DEV_NOT_SUPPORTED);
        }
        dev.setConfig(STORE, -1, items);
        return null;
    }
}
