// Part of the FunSDK stand-in (the vendor's native device SDK): the stand-in devices of the world
// (devices.json) and everything FunSDK asks of a device - configs, commands, wake/sleep, Wi-Fi set-up,
// LAN search, firmware upgrade and the files on its card.
package com.lib.sim;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.ECONFIG;
import com.lib.EFUN_ERROR;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.H264_DVR_TIME;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_TimeZone;
import com.lib.sim.cmd.DevCmd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceHost {
    /** address of a device's own hotspot */
    public static final String AP_ADDRESS = "192.168.10.1";

    private static Map<String, Device> sDevices;
    /** DevSetLocalPwd: device id or address -> password the phone logs in with */
    private static final Map<String, String> sLocalPwd = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<String, Integer> sImageQueueSize = new HashMap<>();
    private static final Map<String, List<Integer>> sImageQueue = new HashMap<>();
    private static final Set<Integer> sCancelled = new HashSet<>();
    private static int sNextDownloadId = 1;

    // ---- test-facing ----

    /** The device with this serial number (or, for a device offering its hotspot, 192.168.10.1[:port]); null if none. */
    public static synchronized Device device(String snOrAddress) {
        if (snOrAddress == null) {
            return null;
        }
        Device d = devices().get(snOrAddress);
        if (d == null && isApAddress(snOrAddress)) {
            for (Device x : devices().values()) {
                if (x.apMode) {
                    return x;
                }
            }
        }
        return d;
    }

    /** Current value of a device config as JSON text, null when the device has no such config. */
    /** 192.168.10.1, with or without a port: the device whose hotspot the phone is on. */
    static boolean isApAddress(String devId) {
        return AP_ADDRESS.equals(devId) || devId.startsWith(AP_ADDRESS + ":");
    }

    public static String config(String sn, String name) {
        Device d = device(sn);
        Object v = d == null ? null : d.config(name);
        return v == null ? null : JSON.toJSONString(v);
    }

    public static synchronized Collection<Device> all() {
        return devices().values();
    }

    static synchronized void reset() {
        sDevices = null;
        sLocalPwd.clear();
        sImageQueueSize.clear();
        sImageQueue.clear();
        sCancelled.clear();
        sNextDownloadId = 1;
    }

    private static Map<String, Device> devices() {
        if (sDevices == null) {
            sDevices = new LinkedHashMap<>();
            JSONArray list = Sim.json("/com/lib/sim/devices.json").getJSONArray("devices");
            for (int i = 0; list != null && i < list.size(); i++) {
                Device d = new Device(list.getJSONObject(i));
                sDevices.put(d.sn, d);
            }
        }
        return sDevices;
    }

    // ---- login ----

    public static void setLocalPwd(String devId, String pwd) {
        sLocalPwd.put(devId, pwd == null ? "" : pwd);
    }

    /** The password the phone logs in to the device with: DevSetLocalPwd's, else the one its device list keeps. */
    public static String localPwd(String devId) {
        String pwd = sLocalPwd.get(devId);
        Device d = device(devId);
        if (pwd == null && d != null) {
            pwd = sLocalPwd.get(d.sn);
        }
        if (pwd == null && d != null) {
            pwd = Cloud.listedPassword(d.sn);
        }
        return pwd;
    }

    /** The phone logs in: the device must be reachable and awake and the password the phone holds must fit. */
    static Device login(String devId) {
        Device d = device(devId);
        if (d == null || !(d.online || d.apMode)) {
            throw new SimError(EFUN_ERROR.DEV_OFFLINE);
        }
        if (d.sleeping) {
            throw new SimError(EFUN_ERROR.DEV_SLEEPING);
        }
        if (!d.checkPassword(localPwd(devId))) {
            throw new SimError(EFUN_ERROR.DEV_PASSWORD_WRONG);
        }
        d.sessions++;
        return d;
    }

    /** arg2 of config replies: how the phone reaches the device (2 = on the LAN, 0 = through P2P). */
    private static int link(String devId) {
        Device d = device(devId);
        return d != null && d.lan ? 2 : 0;
    }

    public static void logout(String devId) {
        Device d = device(devId);
        if (d != null) {
            d.sessions = 0;
            if (d.battery) {
                d.sleeping = true;
            }
        }
    }

    public static void wakeUp(int h, String devId, int seq) {
        Device d = device(devId);
        if (d == null || !d.online) {
            Sim.reply(h, 5142, EFUN_ERROR.DEV_OFFLINE, devId, null, seq);
            return;
        }
        d.sleeping = false;
        // the phone logs in to the woken device: a password it no longer fits is refused
        Sim.reply(h, 5142, d.checkPassword(localPwd(devId)) ? 0 : EFUN_ERROR.DEV_PASSWORD_WRONG, devId, null, seq);
    }

    // ---- configs and commands ----

    static byte[] envelope(String name, Object value) {
        return envelope(name, value, 100);
    }

    /** ret: the device's answer code, 100 = done. */
    static byte[] envelope(String name, Object value, int ret) {
        JSONObject env = new JSONObject(true);
        env.put("Name", name);
        if (value != null) {
            env.put(name, value);
        }
        env.put("Ret", ret);
        env.put("SessionID", "0x00000001");
        return Sim.utf8(env.toJSONString());
    }

    /** Handler of a command, or null when the name is a plain config. */
    static DevCmd handler(String name) {
        String cls = "com.lib.sim.cmd." + Device.baseName(name).replace(".", "");
        try {
            Object o = Class.forName(cls).getDeclaredConstructor().newInstance();
            return o instanceof DevCmd ? (DevCmd) o : null;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /** [name the value is filed under, value text] of a request; value text null when it is not JSON. */
    private static String[] unpack(String text, String name) {
        if (text == null || text.trim().isEmpty()) {
            return new String[]{name, null};
        }
        Object o;
        try {
            o = JSON.parse(text);
        } catch (RuntimeException e) {
            return new String[]{name, null};
        }
        if (o instanceof JSONObject && ((JSONObject) o).containsKey("Name")) {
            JSONObject env = (JSONObject) o;
            String key = env.getString("Name");
            Object v = env.containsKey(key) ? env.get(key) : env.get(name);
            return new String[]{key, v == null ? null : JSON.toJSONString(v)};
        }
        return new String[]{name, JSON.toJSONString(o)};
    }

    private static Object parse(String out) {
        if (out == null) {
            return null;
        }
        try {
            return JSON.parse(out);
        } catch (RuntimeException e) {
            return out;
        }
    }

    public static void getConfig(int h, String devId, String name, int channel, int seq) {
        try {
            Device d = login(devId);
            DevCmd cmd = handler(name);
            byte[] data = cmd != null ? envelope(name, parse(cmd.run(d, null, null)))
                    : envelope(d.replyName(name, channel), d.getConfig(name, channel));
            Sim.reply(h, 5128, 0, link(devId), name, data, seq);
        } catch (SimError e) {
            Sim.reply(h, 5128, e.code, link(devId), name, null, seq);
        }
    }

    public static void setConfig(int h, String devId, String name, String json, int channel, int seq) {
        try {
            Device d = login(devId);
            String[] in = unpack(json, name);
            DevCmd cmd = handler(name);
            byte[] data;
            if (cmd != null) {
                data = envelope(name, parse(cmd.run(d, in[1], Sim.utf8(json))));
            } else {
                if (in[1] == null) {
                    throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
                }
                if (d.config(in[0]) == null) {
                    throw new SimError(EFUN_ERROR.DEV_CONFIG_NOT_SUPPORTED);
                }
                d.setConfig(in[0], channel, JSON.parse(in[1]));
                data = envelope(name, null);
            }
            Sim.reply(h, 5129, 0, name, data, seq);
        } catch (SimError e) {
            Sim.reply(h, 5129, e.code, name, null, seq);
        }
    }

    public static void command(int h, String devId, String name, byte[] in, int seq) {
        try {
            Device d = login(devId);
            String text = in == null ? null : G.ToString(in);
            String[] req = unpack(text, name);
            DevCmd cmd = handler(name);
            byte[] data;
            if (cmd != null) {
                data = envelope(name, parse(cmd.run(d, req[1], in)));
            } else if (req[1] == null) {
                // no input, or an envelope without a value: a query
                data = envelope(d.replyName(req[0], -1), d.getConfig(req[0], -1));
            } else {
                d.setConfig(req[0], -1, JSON.parse(req[1]));
                data = envelope(name, null);
            }
            Sim.reply(h, 5131, 0, name, data, seq);
        } catch (SimError e) {
            if (e.code > 0) {
                // a command handler's positive code is the device's own refusal: it answers with that Ret
                Sim.reply(h, 5131, 0, name, envelope(name, null, e.code), seq);
            } else {
                Sim.reply(h, 5131, e.code, name, null, seq);
            }
        }
    }

    /** DevSetConfig: the binary configs (clock and time zone). */
    public static void setStructConfig(int h, String devId, int config, byte[] data, int seq) {
        try {
            Device d = login(devId);
            if (config == ECONFIG.CFG_TIME_ZONE) {
                SDK_TimeZone tz = new SDK_TimeZone();
                G.BytesToObj(tz, data);
                d.timeZoneMinutesWest = tz.st_0_minuteswest;
            } else if (config == ECONFIG.SYS_TIME) {
                SDK_SYSTEM_TIME t = new SDK_SYSTEM_TIME();
                G.BytesToObj(t, data);
                Calendar c = Calendar.getInstance();
                c.set(t.st_0_year, t.st_1_month - 1, t.st_2_day, t.st_4_hour, t.st_5_minute, t.st_6_second);
                d.clockOffsetMs = c.getTimeInMillis() - System.currentTimeMillis();
            } else {
                throw new SimError(EFUN_ERROR.DEV_NOT_SUPPORTED);
            }
            Sim.reply(h, 5108, 0, devId, null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5108, e.code, devId, null, seq);
        }
    }

    public static int ability(String devId, String path) {
        Device d = device(devId);
        return d == null ? 0 : d.ability(path);
    }

    public static int dssAbility(String devId) {
        Device d = device(devId);
        return d == null ? 0 : d.dssAbility;
    }

    public static void ptz(int h, String devId, int cmd, int stop, int speed, int seq) {
        try {
            Device d = login(devId);
            d.lastPtz = cmd + "," + stop + "," + speed;
            Sim.reply(h, 5105, 0, devId, null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5105, e.code, devId, null, seq);
        }
    }

    // ---- network set-up and LAN search ----

    /** The device's network identity as SDK_CONFIG_NET_COMMON_V2 */
    static SDK_CONFIG_NET_COMMON_V2 netCommon(Device d) {
        SDK_CONFIG_NET_COMMON_V2 c = new SDK_CONFIG_NET_COMMON_V2();
        G.SetValue(c.st_00_HostName, d.name);
        String ip = d.ip == null ? "0.0.0.0" : d.ip;
        c.st_01_HostIP.setIp(ip);
        c.st_02_Submask.setIp("255.255.255.0");
        c.st_03_Gateway.setIp(ip.substring(0, ip.lastIndexOf('.')) + ".1");
        c.st_04_HttpPort = 80;
        c.st_05_TCPPort = 34567;
        c.st_06_SSLPort = 8443;
        c.st_07_UDPPort = 34568;
        c.st_08_MaxConn = 10;
        G.SetValue(c.st_13_sMac, d.mac);
        G.SetValue(c.st_14_sSn, d.sn);
        c.st_15_DeviceType = d.type;
        return c;
    }

    /** The device joins the phone's Wi-Fi: it is online on the LAN from now on. */
    private static void join(Device d, String ssid) {
        d.wifiSsid = ssid;
        Object wifi = d.config("NetWork.Wifi");
        if (wifi instanceof JSONObject) {
            ((JSONObject) wifi).put("SSID", ssid);
            d.setConfig("NetWork.Wifi", -1, wifi);
        }
        d.waitingForWifi = false;
        d.apMode = false;
        d.online = true;
        d.lan = true;
    }

    /** Quick configuration: a new device waiting for Wi-Fi hears the broadcast ("S:<ssid>P:<pwd>T:<type>") and joins. */
    public static void startApConfig(int h, String ssid) {
        for (Device d : all()) {
            if (d.waitingForWifi) {
                join(d, ssid);
                Sim.reply(h, 5106, 0, d.sn, G.ObjToBytes(netCommon(d)), 0);
                return;
            }
        }
        // no device is waiting: nothing answers until the app gives up (DevStopAPConfig)
    }

    /** A reachable device (by id, or 192.168.10.1 for the hotspot the phone is on) is told to join ssid. */
    public static void startWifiConfig(int h, String devId, String ssid) {
        Device d = device(devId);
        if (d == null || !(d.online || d.apMode)) {
            Sim.reply(h, 5127, EFUN_ERROR.DEV_OFFLINE, devId, null, 0);
            return;
        }
        Sim.reply(h, 5127, 1, d.sn, null, 0);
        join(d, ssid);
        byte[] data = G.ObjToBytes(netCommon(d));
        Sim.reply(h, 5127, data.length, d.sn, data, 0);
    }

    public static void search(int h, int seq) {
        List<SDK_CONFIG_NET_COMMON_V2> found = new ArrayList<>();
        for (Device d : all()) {
            if (d.lan && d.online) {
                found.add(netCommon(d));
            }
        }
        byte[] data = found.isEmpty() ? null : G.ObjToBytes(found.toArray(new SDK_CONFIG_NET_COMMON_V2[0]));
        Sim.reply(h, 5126, 0, found.size(), null, data, seq);
    }

    /** 1 when the device is on the phone's LAN (out gets its SDK_CONFIG_NET_COMMON_V2), else 0. */
    public static int isSearched(String devId, byte[] out) {
        Device d = device(devId);
        if (d == null || !d.lan || !d.online) {
            return 0;
        }
        if (out != null) {
            byte[] data = G.ObjToBytes(netCommon(d));
            System.arraycopy(data, 0, out, 0, Math.min(data.length, out.length));
        }
        return 1;
    }

    // ---- firmware ----

    public static void checkUpgrade(int h, String devId, int seq) {
        try {
            Device d = login(devId);
            Sim.reply(h, 5125, d.newFirmware != null ? 1 : 0, devId, null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5125, e.code, devId, null, seq);
        }
    }

    /** Download (step 1) or upload of a local file (step 2), then the upgrade (3) and the result (10). */
    public static void startUpgrade(int h, String devId, String file, int seq) {
        try {
            Device d = login(devId);
            String version;
            if (file == null) {
                if (d.newFirmware == null) {
                    throw new SimError(EFUN_ERROR.DEV_NO_NEW_FIRMWARE);
                }
                version = d.newFirmware;
            } else {
                if (!new File(file).isFile()) {
                    throw new SimError(EFUN_ERROR.FILE_NOT_EXIST);
                }
                String n = new File(file).getName();
                version = n.contains(".bin") ? n.substring(0, n.lastIndexOf(".bin")) : n;
            }
            Sim.reply(h, 5119, 0, devId, null, seq);
            int step = file == null ? 1 : 2;
            for (int p = 0; p <= 100; p += 50) {
                Sim.reply(h, 5120, step, p, devId, null, seq);
            }
            for (int p = 0; p <= 100; p += 50) {
                Sim.reply(h, 5120, 3, p, devId, null, seq);
            }
            Object info = d.config("SystemInfo");
            if (info instanceof JSONObject) {
                ((JSONObject) info).put("SoftWareVersion", version);
                d.setConfig("SystemInfo", -1, info);
            }
            d.newFirmware = null;
            d.rebootCount++;
            d.sessions = 0;
            Sim.reply(h, 5120, 10, 0, devId, null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5119, e.code, devId, null, seq);
        }
    }

    // ---- files on the card ----

    private static Calendar day(H264_DVR_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.st_0_dwYear, t.st_1_dwMonth - 1, t.st_2_dwDay);
        return c;
    }

    private static long ms(H264_DVR_TIME t) {
        Calendar c = day(t);
        c.set(Calendar.HOUR_OF_DAY, t.st_3_dwHour);
        c.set(Calendar.MINUTE, t.st_4_dwMinute);
        c.set(Calendar.SECOND, t.st_5_dwSecond);
        return c.getTimeInMillis();
    }

    static void setTime(SDK_SYSTEM_TIME t, long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        t.st_0_year = c.get(Calendar.YEAR);
        t.st_1_month = c.get(Calendar.MONTH) + 1;
        t.st_2_day = c.get(Calendar.DAY_OF_MONTH);
        t.st_3_wday = c.get(Calendar.DAY_OF_WEEK) - 1;
        t.st_4_hour = c.get(Calendar.HOUR_OF_DAY);
        t.st_5_minute = c.get(Calendar.MINUTE);
        t.st_6_second = c.get(Calendar.SECOND);
    }

    private static String hms(long ms) {
        return new java.text.SimpleDateFormat("HH.mm.ss", java.util.Locale.US).format(ms);
    }

    /**
     * The files a search asks for (those overlapping its time range), oldest first. File names:
     * video "/sd/&lt;yyyy-MM-dd&gt;/&lt;HH.mm.ss&gt;-&lt;HH.mm.ss&gt;[&lt;kind&gt;][@&lt;order&gt;][&lt;stream&gt;].h264",
     * picture "/sd/&lt;yyyy-MM-dd&gt;/&lt;HH.mm.ss&gt;[&lt;kind&gt;][@&lt;order&gt;].jpg"; kind R for the regular
     * record types (7, 17), A for the alarm ones; order (hex) counts the earlier files of the same second.
     */
    static List<H264_DVR_FILE_DATA> files(Device d, H264_DVR_FINDINFO q) {
        List<H264_DVR_FILE_DATA> out = new ArrayList<>();
        long from = ms(q.st_2_startTime), to = ms(q.st_3_endTime);
        boolean pictures = q.st_1_nFileType == H264_DVR_FINDINFO.FILE_TYPE_PICTURE;
        Calendar c = day(q.st_2_startTime);
        for (int n = 0; n < 366 && c.getTimeInMillis() <= to; n++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            String date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(c.getTime());
            List<JSONObject> list = pictures ? d.picturesOf(c) : d.recordingsOf(c);
            java.util.Map<String, Integer> perSecond = new java.util.HashMap<>();
            for (JSONObject f : list) {
                String at = pictures ? f.getString("time") : f.getString("start");
                Integer order = perSecond.get(at);
                order = order == null ? 0 : order + 1;
                perSecond.put(at, order);
                int type = f.getIntValue("type");
                if (q.st_1_nFileType == H264_DVR_FINDINFO.FILE_TYPE_VIDEO_BY_MASK && (q.st_5_nTypeMask & (1 << type)) == 0) {
                    continue;
                }
                long begin = Device.at(c, at);
                long end = pictures ? begin : Device.at(c, f.getString("end"));
                if (end < from || begin > to) {
                    continue;
                }
                H264_DVR_FILE_DATA fd = new H264_DVR_FILE_DATA();
                fd.st_0_nChannelN0 = q.st_0_nChannelN0;
                setTime(fd.st_3_beginTime, begin);
                setTime(fd.st_4_endTime, end);
                String kind = type == 7 || type == 17 ? "R" : "A";
                String name = pictures
                        ? String.format(java.util.Locale.US, "/sd/%s/%s[%s][@%x].jpg", date, hms(begin), kind, order)
                        : String.format(java.util.Locale.US, "/sd/%s/%s-%s[%s][@%x][%d].h264", date, hms(begin), hms(end), kind, order, q.st_6_StreamType);
                G.SetValue(fd.st_2_fileName, name);
                fd.st_1_size = pictures ? 40 : (int) Math.max(1, (end - begin) / 1000) * (q.st_6_StreamType == 0 ? 48 : 12);
                out.add(fd);
            }
        }
        return out;
    }

    public static void findFile(int h, String devId, byte[] findInfo, int maxCount, int seq) {
        try {
            Device d = login(devId);
            if (!d.sdCard) {
                throw new SimError(EFUN_ERROR.DEV_NO_SD_CARD);
            }
            H264_DVR_FINDINFO q = new H264_DVR_FINDINFO();
            G.BytesToObj(q, findInfo);
            List<H264_DVR_FILE_DATA> list = files(d, q);
            if (maxCount > 0 && list.size() > maxCount) {
                list = list.subList(0, maxCount);
            }
            if (list.isEmpty()) {
                throw new SimError(EFUN_ERROR.DEV_NO_FILE);
            }
            Sim.reply(h, 5101, list.size(), devId, G.ObjToBytes(list.toArray(new H264_DVR_FILE_DATA[0])), seq);
        } catch (SimError e) {
            Sim.reply(h, 5101, e.code, devId, null, seq);
        }
    }

    /**
     * 5102: one byte per 2-minute slot of the searched day (720 bytes), 0x01 = recording in the slot's first
     * minute, 0x10 = in its second minute; arg2 = number of recordings that day.
     */
    public static void findFileByTime(int h, String devId, byte[] findInfo, int seq) {
        try {
            Device d = login(devId);
            if (!d.sdCard) {
                throw new SimError(EFUN_ERROR.DEV_NO_SD_CARD);
            }
            H264_DVR_FINDINFO q = new H264_DVR_FINDINFO();
            G.BytesToObj(q, findInfo);
            q.st_1_nFileType = q.st_1_nFileType == H264_DVR_FINDINFO.FILE_TYPE_PICTURE ? 0 : q.st_1_nFileType;
            q.st_3_endTime.st_0_dwYear = q.st_2_startTime.st_0_dwYear;
            q.st_3_endTime.st_1_dwMonth = q.st_2_startTime.st_1_dwMonth;
            q.st_3_endTime.st_2_dwDay = q.st_2_startTime.st_2_dwDay;
            q.st_3_endTime.st_3_dwHour = 23;
            q.st_3_endTime.st_4_dwMinute = 59;
            q.st_3_endTime.st_5_dwSecond = 59;
            List<H264_DVR_FILE_DATA> list = files(d, q);
            byte[] slots = new byte[720];
            for (H264_DVR_FILE_DATA f : list) {
                for (long m = f.getLongStartTime() / 60; m <= f.getLongEndTime() / 60 && m < 1440; m++) {
                    slots[(int) (m / 2)] |= (m % 2 == 0) ? 0x01 : 0x10;
                }
            }
            Sim.reply(h, 5102, 0, list.size(), devId, slots, seq);
        } catch (SimError e) {
            Sim.reply(h, 5102, e.code, 0, devId, null, seq);
        }
    }

    /** The card file a H264_DVR_FILE_DATA names, or DEV_NO_FILE. */
    private static H264_DVR_FILE_DATA cardFile(Device d, byte[] fileData) {
        H264_DVR_FILE_DATA want = new H264_DVR_FILE_DATA();
        G.BytesToObj(want, fileData);
        boolean picture = want.getFileName().endsWith(".jpg");
        H264_DVR_FINDINFO q = new H264_DVR_FINDINFO();
        q.st_1_nFileType = picture ? H264_DVR_FINDINFO.FILE_TYPE_PICTURE : H264_DVR_FINDINFO.FILE_TYPE_ALL_VIDEO;
        q.st_6_StreamType = want.getFileName().endsWith("[1].h264") ? 1 : 0;
        SDK_SYSTEM_TIME b = want.st_3_beginTime;
        q.st_2_startTime.st_0_dwYear = q.st_3_endTime.st_0_dwYear = b.st_0_year;
        q.st_2_startTime.st_1_dwMonth = q.st_3_endTime.st_1_dwMonth = b.st_1_month;
        q.st_2_startTime.st_2_dwDay = q.st_3_endTime.st_2_dwDay = b.st_2_day;
        q.st_3_endTime.st_3_dwHour = 23;
        q.st_3_endTime.st_4_dwMinute = 59;
        q.st_3_endTime.st_5_dwSecond = 59;
        for (H264_DVR_FILE_DATA f : files(d, q)) {
            if (f.getFileName().equals(want.getFileName())) {
                return f;
            }
        }
        throw new SimError(EFUN_ERROR.DEV_NO_FILE);
    }

    /** 5116 started (arg1 = size in KB), 5118 progress (arg1 = percent), 5117 done (ex.str = the saved file). */
    public static void download(int h, String devId, byte[] fileData, String saveFile, int seq) {
        try {
            Device d = login(devId);
            H264_DVR_FILE_DATA f = cardFile(d, fileData);
            Sim.reply(h, 5116, f.st_1_size, saveFile, null, seq);
            Sim.reply(h, 5118, 50, saveFile, null, seq);
            if (f.getFileName().endsWith(".jpg")) {
                MediaFiles.writeJpeg(saveFile, d, 1280, 720, d.name + " " + f.st_3_beginTime);
            } else {
                long start = MediaHost.seconds(f.st_3_beginTime), end = MediaHost.seconds(f.st_4_endTime);
                MediaFiles.writeVideo(saveFile, d.sn, start, end, 1280, 720);
            }
            Sim.reply(h, 5118, 100, saveFile, null, seq);
            Sim.reply(h, 5117, 0, saveFile, null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5116, e.code, saveFile, null, seq);
        } catch (IOException e) {
            Sim.reply(h, 5117, EFUN_ERROR.FILE_NOT_EXIST, saveFile, null, seq);
        }
    }

    /** Thumbnail of a card picture (request {"Name":"OPCompressPic","OPCompressPic":{"PicName":..,"Width":..,"Height":..}}). */
    public static void searchPicture(int h, String devId, byte[] in, String fileName, int seq) {
        try {
            Device d = login(devId);
            if (!d.sdCard) {
                throw new SimError(EFUN_ERROR.DEV_NO_SD_CARD);
            }
            String[] req = unpack(in == null ? null : G.ToString(in), "OPCompressPic");
            JSONObject pic = req[1] == null ? null : JSON.parseObject(req[1]);
            if (pic == null || pic.getString("PicName") == null) {
                throw new SimError(EFUN_ERROR.DEV_CONFIG_PARSE_ERROR);
            }
            MediaFiles.writeJpeg(fileName, d, pic.getIntValue("Width"), pic.getIntValue("Height"), pic.getString("PicName"));
            Sim.reply(h, 5133, 0, fileName, null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5133, e.code, fileName, null, seq);
        } catch (IOException e) {
            Sim.reply(h, 5133, EFUN_ERROR.FILE_NOT_EXIST, fileName, null, seq);
        }
    }

    public static void stopSearchPicture(int h, String devId, int seq) {
        Sim.reply(h, 5134, 0, devId, null, seq);
    }

    /**
     * Picture of a recording at time (FunSDK seconds): 5534 when it starts, 5535 with the file. Downloads of a
     * device wait in a queue of SetDownRBImageQueueSize places; the oldest waiting one is dropped when it is full.
     */
    public static synchronized int downloadRecordImage(final int h, final String devId, final int time, final String outFile, final int seq) {
        final int id = sNextDownloadId++;
        List<Integer> queue = sImageQueue.get(devId);
        if (queue == null) {
            queue = new ArrayList<>();
            sImageQueue.put(devId, queue);
        }
        queue.add(id);
        Integer max = sImageQueueSize.get(devId);
        while (max != null && max > 0 && queue.size() > max) {
            sCancelled.add(queue.remove(0));
        }
        Sim.reply(h, 5534, 0, outFile, null, seq);
        Sim.main().post(new Runnable() {
            @Override
            public void run() {
                synchronized (DeviceHost.class) {
                    List<Integer> q = sImageQueue.get(devId);
                    if (q != null) {
                        q.remove((Integer) id);
                    }
                    if (sCancelled.remove(id)) {
                        return;
                    }
                }
                try {
                    Device d = login(devId);
                    if (!recordingAt(d, time)) {
                        throw new SimError(EFUN_ERROR.DEV_NO_FILE);
                    }
                    MediaFiles.writeJpeg(outFile, d, 320, 180, d.name);
                    Sim.reply(h, 5535, 0, outFile, null, seq);
                } catch (SimError e) {
                    Sim.reply(h, 5535, e.code, outFile, null, seq);
                } catch (IOException e) {
                    Sim.reply(h, 5535, EFUN_ERROR.FILE_NOT_EXIST, outFile, null, seq);
                }
            }
        });
        return id;
    }

    private static boolean recordingAt(Device d, int time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        long ms = time * 1000L;
        for (JSONObject f : d.recordingsOf(c)) {
            if (ms >= Device.at(c, f.getString("start")) && ms <= Device.at(c, f.getString("end"))) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void cancelRecordImage(String devId, int id) {
        List<Integer> q = sImageQueue.get(devId);
        if (q != null && q.contains(id)) {
            sCancelled.add(id);
        }
    }

    public static synchronized void setRecordImageQueueSize(String devId, int size) {
        sImageQueueSize.put(devId, size);
    }
}
