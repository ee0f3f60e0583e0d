// Part of the FunSDK stand-in (the vendor's native device SDK): one stand-in camera, door bell or door lock
// of the world, with its password, state, abilities and JSON config store.
package com.lib.sim;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Built from one entry of devices.json. Configs: a value set through the SDK wins; before that the device
 * reports its own "configs" entry of devices.json merged over config/&lt;Name&gt;.json. A per-channel config is a
 * JSON array; "Name.[n]" addresses its element n.
 */
public class Device {
    public final String sn;
    public String name;
    public int type;
    /** "admin" password, kept as DevMD5Encrypt text (the device never knows the plain text of a changed password) */
    private String pwdMd5;
    public boolean online;
    /** battery device (door bell, lock): sleeps after logout until woken */
    public final boolean battery;
    public boolean sleeping;
    /** found by a LAN search of the phone */
    public boolean lan;
    /** new device waiting for quick (Wi-Fi) configuration */
    public boolean waitingForWifi;
    /** the phone is connected to this device's own hotspot (address 192.168.10.1) */
    public boolean apMode;
    public String ip;
    public String mac;
    /** network the device is connected to */
    public String wifiSsid;
    public final boolean sdCard;
    /** DSS stream-quality bit mask (0x01 smooth .. 0x80 4K) */
    public final int dssAbility;
    /** firmware version the upgrade server offers, null when the device is up to date */
    public String newFirmware;
    /** device clock = phone clock + this */
    public long clockOffsetMs;
    public int timeZoneMinutesWest;
    /** recordings repeated every day: {"start":"HH:mm:ss","end":"HH:mm:ss","type":n} */
    final JSONArray recordings;
    /** pictures taken every day: {"time":"HH:mm:ss","type":n} */
    final JSONArray pictures;
    /** what the vendor server offers the device ({"weixin.alarmnotify": true}) */
    public final JSONObject serverAbilities;
    /** lens frame of a fish-eye camera ({"kind":"SW","lensType":1,...}), null otherwise */
    public final JSONObject fishEye;
    /** files on the card older than this were erased by a format (ms since epoch) */
    public long formattedAt;
    public int rebootCount;
    /** last PTZ command: "cmd,stop,speed" */
    public String lastPtz;
    /** title dot matrix last sent with "TitleDot" */
    public byte[] titleDot;
    public int titleDotWidth, titleDotHeight;
    /** logins made by the phone (config, play, ...) since the last logout */
    public int sessions;

    private final JSONObject overrides;
    private final Map<String, Object> store = new HashMap<>();

    Device(JSONObject d) {
        sn = d.getString("sn");
        name = d.getString("name");
        type = d.getIntValue("type");
        pwdMd5 = md5(d.getString("password") == null ? "" : d.getString("password"));
        online = d.getBooleanValue("online");
        battery = d.getBooleanValue("battery");
        sleeping = d.getBooleanValue("sleeping");
        lan = d.getBooleanValue("lan");
        waitingForWifi = d.getBooleanValue("waitingForWifi");
        apMode = d.getBooleanValue("apMode");
        ip = d.getString("ip");
        mac = d.getString("mac");
        wifiSsid = d.getString("wifi");
        sdCard = d.getBooleanValue("sdCard");
        dssAbility = d.getIntValue("dssAbility");
        newFirmware = d.getString("newFirmware");
        recordings = d.getJSONArray("recordings") == null ? new JSONArray() : d.getJSONArray("recordings");
        pictures = d.getJSONArray("pictures") == null ? new JSONArray() : d.getJSONArray("pictures");
        fishEye = d.getJSONObject("fishEye");
        serverAbilities = d.getJSONObject("serverAbilities") == null ? new JSONObject() : d.getJSONObject("serverAbilities");
        overrides = d.getJSONObject("configs") == null ? new JSONObject() : d.getJSONObject("configs");
        if (wifiSsid != null && !overrides.containsKey("NetWork.Wifi")) {
            JSONObject wifi = new JSONObject();
            wifi.put("SSID", wifiSsid);
            overrides.put("NetWork.Wifi", wifi);
        }
        JSONObject abilities = d.getJSONObject("abilities");
        if (abilities != null) {
            JSONObject function = (JSONObject) defaultValue("SystemFunction");
            if (function == null) {
                function = new JSONObject();
            }
            for (String path : abilities.keySet()) {
                String[] p = path.split("/");
                JSONObject group = function.getJSONObject(p[0]);
                if (group == null) {
                    group = new JSONObject();
                    function.put(p[0], group);
                }
                int v = abilities.getIntValue(path);
                group.put(p[1], v == 1 || v == 0 ? (Object) (v == 1) : (Object) v);
            }
            overrides.put("SystemFunction", function);
        }
    }

    // ---- password ----

    public boolean checkPassword(String pwd) {
        return md5(pwd == null ? "" : pwd).equals(pwdMd5);
    }

    /** Password as DevMD5Encrypt text. */
    public String passwordMd5() {
        return pwdMd5;
    }

    public void setPasswordMd5(String md5) {
        pwdMd5 = md5;
    }

    public void setPassword(String plain) {
        pwdMd5 = md5(plain);
    }

    /** FunSDK.DevMD5Encrypt: MD5 as 32 lower-case hex digits. */
    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- config store ----

    /** "Camera.Param.[1]" -> "Camera.Param" */
    public static String baseName(String name) {
        int i = name.lastIndexOf(".[");
        return i > 0 && name.endsWith("]") ? name.substring(0, i) : name;
    }

    /** "Camera.Param.[1]" -> 1, else channel */
    public static int channelOf(String name, int channel) {
        int i = name.lastIndexOf(".[");
        if (i > 0 && name.endsWith("]")) {
            try {
                return Integer.parseInt(name.substring(i + 2, name.length() - 1));
            } catch (NumberFormatException e) {
                return channel;
            }
        }
        return channel;
    }

    /**
     * Current value of a config (whole value), or null when the device has no such config. A name below a
     * config ("General.Location.Language") is that member of it.
     */
    public synchronized Object config(String name) {
        String base = baseName(name);
        if (!store.containsKey(base)) {
            Object def = defaultValue(base);
            if (def == null) {
                JSONObject parent = parentOf(base);
                return parent == null ? null : parent.get(base.substring(base.lastIndexOf('.') + 1));
            }
            store.put(base, def);
        }
        return store.get(base);
    }

    /** The config that holds "A.B.C" as its member C, when A.B is a config object with such a member. */
    private JSONObject parentOf(String base) {
        int i = base.lastIndexOf('.');
        if (i <= 0) {
            return null;
        }
        Object p = config(base.substring(0, i));
        return p instanceof JSONObject && ((JSONObject) p).containsKey(base.substring(i + 1)) ? (JSONObject) p : null;
    }

    /**
     * Value for a get: element chn of a per-channel (array) config when chn >= 0, else the whole value.
     * Throws DEV_CONFIG_NOT_SUPPORTED when the device has no such config or channel.
     */
    public synchronized Object getConfig(String name, int channel) {
        Object v = config(name);
        if (v == null) {
            throw new SimError(EFUN_ERROR.DEV_CONFIG_NOT_SUPPORTED);
        }
        int chn = channelOf(name, channel);
        if (v instanceof JSONArray && chn >= 0) {
            JSONArray a = (JSONArray) v;
            if (chn >= a.size()) {
                throw new SimError(EFUN_ERROR.DEV_CONFIG_NOT_SUPPORTED);
            }
            return copy(a.get(chn));
        }
        return copy(v);
    }

    /** Name a get reply carries: "Name.[chn]" for an element of a per-channel config, else the plain name. */
    public synchronized String replyName(String name, int channel) {
        int chn = channelOf(name, channel);
        return config(name) instanceof JSONArray && chn >= 0 ? baseName(name) + ".[" + chn + "]" : baseName(name);
    }

    /** Stores a set: one element of a per-channel config when a channel is given and the value is not an array. */
    public synchronized void setConfig(String name, int channel, Object value) {
        String base = baseName(name);
        Object cur = config(base);
        if (!store.containsKey(base) && parentOf(base) != null) {
            parentOf(base).put(base.substring(base.lastIndexOf('.') + 1), copy(value));
            return;
        }
        int chn = channelOf(name, channel);
        if (cur instanceof JSONArray && chn >= 0 && !(value instanceof JSONArray)) {
            JSONArray a = (JSONArray) copy(cur);
            while (a.size() <= chn) {
                a.add(null);
            }
            a.set(chn, copy(value));
            store.put(base, a);
        } else {
            store.put(base, copy(value));
        }
    }

    /** Forgets every value set through the SDK (factory defaults). */
    public synchronized void restoreDefaults() {
        store.clear();
    }

    /**
     * What the device reports before anyone sets it: its devices.json override merged over config/Name.json;
     * an override of null means the device has no such config.
     */
    Object defaultValue(String base) {
        String text = Sim.resource("/com/lib/sim/config/" + base + ".json");
        Object def = text == null ? null : JSON.parse(text);
        Object over = overrides.get(base);
        if (over == null) {
            return overrides.containsKey(base) ? null : def;
        }
        if (def instanceof JSONObject && over instanceof JSONObject) {
            return merge((JSONObject) def, (JSONObject) over);
        }
        return copy(over);
    }

    private static JSONObject merge(JSONObject base, JSONObject over) {
        JSONObject out = (JSONObject) copy(base);
        for (Map.Entry<String, Object> e : over.entrySet()) {
            Object b = out.get(e.getKey());
            if (b instanceof JSONObject && e.getValue() instanceof JSONObject) {
                out.put(e.getKey(), merge((JSONObject) b, (JSONObject) e.getValue()));
            } else {
                out.put(e.getKey(), copy(e.getValue()));
            }
        }
        return out;
    }

    static Object copy(Object v) {
        return v instanceof JSONObject || v instanceof JSONArray ? JSON.parse(JSON.toJSONString(v)) : v;
    }

    /** GetDevAbility: "Group/Name" of SystemFunction; true gives 1, a number itself, else 0. */
    public int ability(String path) {
        Object f = config("SystemFunction");
        String[] p = path.split("/");
        Object v = f;
        for (String k : p) {
            v = v instanceof JSONObject ? ((JSONObject) v).get(k) : null;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    // ---- card contents ----

    /** Recordings of one day ({start,end,type} with HH:mm:ss times), those erased by a format left out. */
    public List<JSONObject> recordingsOf(java.util.Calendar day) {
        return filesOf(recordings, day, "start");
    }

    public List<JSONObject> picturesOf(java.util.Calendar day) {
        return filesOf(pictures, day, "time");
    }

    private List<JSONObject> filesOf(JSONArray list, java.util.Calendar day, String key) {
        List<JSONObject> out = new ArrayList<>();
        if (!sdCard) {
            return out;
        }
        long now = System.currentTimeMillis() + clockOffsetMs;
        for (int i = 0; i < list.size(); i++) {
            JSONObject f = list.getJSONObject(i);
            long at = at(day, f.getString(key));
            if (at <= now && at >= formattedAt) {
                out.add(f);
            }
        }
        return out;
    }

    /** ms since epoch of "HH:mm:ss" on day */
    static long at(java.util.Calendar day, String hms) {
        String[] t = hms.split(":");
        java.util.Calendar c = (java.util.Calendar) day.clone();
        c.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
        c.set(java.util.Calendar.MINUTE, Integer.parseInt(t[1]));
        c.set(java.util.Calendar.SECOND, Integer.parseInt(t[2]));
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public String toString() {
        return "Device[" + sn + "," + name + ",type=" + type + (online ? ",online" : ",offline") + (sleeping ? ",sleeping" : "") + "]";
    }
}
