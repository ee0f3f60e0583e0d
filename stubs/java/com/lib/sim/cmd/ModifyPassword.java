// Part of the FunSDK stand-in (the vendor's native device SDK): device operation "ModifyPassword" -
// {"UserName":"admin","PassWord":<old>,"NewPassWord":<new>,"EncryptType":"MD5"} (MD5 as DevMD5Encrypt).
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.sim.Device;
import com.lib.sim.SimError;

public class ModifyPassword implements DevCmd {
    @Override
    public String run(Device dev, String inJson) {
        Object v = inJson == null ? null : JSON.parse(inJson);
        if (!(v instanceof JSONObject)) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        JSONObject req = (JSONObject) v;
        boolean md5 = "MD5".equalsIgnoreCase(req.getString("EncryptType"));
        String old = req.getString("PassWord") == null ? "" : req.getString("PassWord");
        String now = req.getString("NewPassWord") == null ? "" : req.getString("NewPassWord");
        if (!(md5 ? old.equals(dev.passwordMd5()) : dev.checkPassword(old))) {
            throw new SimError(EFUN_ERROR.DEV_PASSWORD_WRONG);
        }
        if (md5) {
            dev.setPasswordMd5(now);
        } else {
            dev.setPassword(now);
        }
        return null;
    }
}
