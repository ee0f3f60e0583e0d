// Part of the FunSDK stand-in (the vendor's native device SDK): device command "OPDoorLockProCmd" (0x7FE) of a
// device that carries a door lock - {"Cmd":..,"Arg1":lock id,"Arg2":..,<data member>}. The locks are the device's
// "DoorLockList" (DoorLockBean entries plus the lock's own unlock password "UnlockPasswd", never sent out), their
// users its "DoorLockAuthManage". Refusals of the lock answer with its Ret: 116 no such lock, 103 wrong password.
package com.lib.sim.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.sim.Device;
import com.lib.sim.SimError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class OPDoorLockProCmd implements DevCmd {
    static final int RET_NO_LOCK = 116;
    static final int RET_REFUSED = 103;
    private static final String[] MANAGERS = {"PassWdManger", "FingerManger", "CardManger"};
    private static final String[] USER_TYPES = {"Admin", "General", "Guest", "Temporary", "Force"};

    @Override
    public String run(Device dev, String inJson) {
        if (dev.ability("OtherFunction/SupportDoorLock") != 1) {
            throw new SimError(EFUN_ERROR.DEV_NOT_SUPPORTED);
        }
        Object v = inJson == null ? null : JSON.parse(inJson);
        if (!(v instanceof JSONObject) || ((JSONObject) v).getString("Cmd") == null) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        JSONObject req = (JSONObject) v;
        String lockId = req.getString("Arg1") == null ? "" : req.getString("Arg1");
        JSONArray locks = array(dev, "DoorLockList");
        JSONArray auths = array(dev, "DoorLockAuthManage");
        switch (req.getString("Cmd")) {
            case "GetAllDevList": {
                JSONArray out = (JSONArray) JSON.parse(locks.toJSONString());
                for (int i = 0; i < out.size(); i++) {
                    out.getJSONObject(i).remove("UnlockPasswd");
                }
                return out.toJSONString();
            }
            case "GetDoorLockAuthManage": {
                JSONArray out = new JSONArray();
                for (int i = 0; i < auths.size(); i++) {
                    if (lockId.isEmpty() || lockId.equals(auths.getJSONObject(i).getString("DoorLockID"))) {
                        out.add(auths.getJSONObject(i));
                    }
                }
                return out.toJSONString();
            }
            case "SetDoorLockAuthManage":
                renameUsers(auths, req.getJSONArray("DoorLockAuthManage"));
                dev.setConfig("DoorLockAuthManage", -1, auths);
                return null;
            case "SetMessagePushAuth":
                setPushAuth(auths, lockId, req.getJSONObject("MessagePushAuth"));
                dev.setConfig("DoorLockAuthManage", -1, auths);
                return null;
            case "SetTempPasswd": {
                JSONArray temp = req.getJSONArray("TempPasswd");
                if (temp == null) {
                    throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
                }
                for (int i = 0; i < temp.size(); i++) {
                    checkTempPasswd(temp.getJSONObject(i));
                }
                lock(locks, lockId).put("TempPasswd", temp);
                dev.setConfig("DoorLockList", -1, locks);
                return null;
            }
            case "SetMessageStatistics": {
                JSONObject stat = req.getJSONObject("MessageStatistics");
                if (stat == null) {
                    throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
                }
                for (int i = 0; i < locks.size(); i++) {
                    JSONObject lock = locks.getJSONObject(i);
                    if (isLock(lock) && (lockId.isEmpty() || lockId.equals(lock.getString("DoorLockID")))) {
                        JSONObject s = new JSONObject();
                        s.put("DoorLockID", lock.getString("DoorLockID"));
                        s.put("Enable", stat.getBooleanValue("Enable"));
                        lock.put("MessageStatistics", s);
                    }
                }
                dev.setConfig("DoorLockList", -1, locks);
                return null;
            }
            case "SetConsSensorAlarm": {
                JSONObject alarm = req.getJSONObject("ConsSensorAlarm");
                if (alarm == null) {
                    throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
                }
                JSONObject lock = lock(locks, lockId);
                lock.put("Enable", alarm.getBooleanValue("Enable"));
                lock.put("EventHandler", alarm.get("EventHandler"));
                dev.setConfig("DoorLockList", -1, locks);
                return null;
            }
            case "RemoteUnlock":
                unlock(dev, lock(locks, lockId), req.getString("Arg2"));
                dev.setConfig("DoorLockList", -1, locks);
                return null;
            default:
                throw new SimError(EFUN_ERROR.DEV_NOT_SUPPORTED);
        }
    }

    private static JSONArray array(Device dev, String name) {
        Object v = dev.config(name);
        return v instanceof JSONArray ? (JSONArray) v : new JSONArray();
    }

    /** DevType 0 is the device's own remote unit, every other entry a lock. */
    private static boolean isLock(JSONObject entry) {
        return entry.getIntValue("DevType") != 0;
    }

    /** The lock with this id; "" is the device's first lock. */
    private static JSONObject lock(JSONArray locks, String lockId) {
        for (int i = 0; i < locks.size(); i++) {
            JSONObject lock = locks.getJSONObject(i);
            if (isLock(lock) && (lockId.isEmpty() || lockId.equals(lock.getString("DoorLockID")))) {
                return lock;
            }
        }
        throw new SimError(RET_NO_LOCK);
    }

    /** The lock's own password, or a temporary one inside its time and with uses left (one is used up). */
    private static void unlock(Device dev, JSONObject lock, String pwd) {
        if (pwd == null || pwd.isEmpty()) {
            throw new SimError(RET_REFUSED);
        }
        if (pwd.equals(lock.getString("UnlockPasswd"))) {
            lock.put("LockStatus", 1);
            return;
        }
        JSONArray temp = lock.getJSONArray("TempPasswd");
        long now = System.currentTimeMillis() + dev.clockOffsetMs;
        for (int i = 0; temp != null && i < temp.size(); i++) {
            JSONObject t = temp.getJSONObject(i);
            if (pwd.equals(t.getString("Passwd")) && t.getIntValue("VaildNum") > 0
                    && time(t.getString("StartTime")) <= now && now <= time(t.getString("EndTime"))) {
                t.put("VaildNum", t.getIntValue("VaildNum") - 1);
                lock.put("LockStatus", 1);
                return;
            }
        }
        throw new SimError(RET_REFUSED);
    }

    private static void checkTempPasswd(JSONObject t) {
        String pwd = t.getString("Passwd");
        int num = t.getIntValue("VaildNum");
        if (pwd == null || pwd.length() < 6 || num < 1 || num > 60000
                || time(t.getString("StartTime")) >= time(t.getString("EndTime"))) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
    }

    /** Users are enrolled on the lock itself: the app may only rename them and switch their pushes. */
    private static void renameUsers(JSONArray auths, JSONArray given) {
        if (given == null) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        for (int g = 0; g < given.size(); g++) {
            JSONObject in = given.getJSONObject(g);
            JSONObject auth = auth(auths, in.getString("DoorLockID"));
            for (String manager : MANAGERS) {
                for (String type : USER_TYPES) {
                    JSONArray users = group(in, manager, type);
                    for (int u = 0; users != null && u < users.size(); u++) {
                        JSONObject user = users.getJSONObject(u);
                        JSONObject stored = user(auth, manager, type, user.getString("Serial"));
                        if (stored != null) {
                            stored.put("NickName", user.getString("NickName"));
                            stored.put("MessagePushEnable", user.getBooleanValue("MessagePushEnable"));
                        }
                    }
                }
            }
        }
    }

    private static void setPushAuth(JSONArray auths, String lockId, JSONObject push) {
        if (push == null) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        JSONObject auth = auth(auths, lockId.isEmpty() ? push.getString("DoorLockID") : lockId);
        JSONObject user = user(auth, push.getString("DoorLockOpenType"), push.getString("DoorLockUserType"),
                push.getString("DoorLockUserId"));
        if (user == null) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
        }
        user.put("MessagePushEnable", push.getBooleanValue("MessagePushEnable"));
    }

    private static JSONObject auth(JSONArray auths, String lockId) {
        for (int i = 0; i < auths.size(); i++) {
            JSONObject a = auths.getJSONObject(i);
            if (lockId == null || lockId.isEmpty() || lockId.equals(a.getString("DoorLockID"))) {
                return a;
            }
        }
        throw new SimError(RET_NO_LOCK);
    }

    private static JSONArray group(JSONObject auth, String manager, String type) {
        JSONObject m = auth.getJSONObject(manager);
        return m == null ? null : m.getJSONArray(type);
    }

    private static JSONObject user(JSONObject auth, String manager, String type, String serial) {
        JSONArray users = manager == null || type == null ? null : group(auth, manager, type);
        for (int i = 0; users != null && i < users.size(); i++) {
            if (users.getJSONObject(i).getString("Serial").equals(serial)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }
}
