// Part of the FunSDK stand-in (the vendor's native device SDK): the alarm push server behind Mps.MpsClient -
// which devices push to this phone, and the alarm records kept per device (alarms.json at first start).
package com.lib.sim;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.EFUN_ERROR;
import com.lib.Mps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * An alarm record: {"ID":"<number>","SerialNo":sn,"Channel":0,"Event":"VideoMotion",
 * "StartTime":"yyyy-MM-dd HH:mm:ss","PicSize":n, ...further members of its alarms.json entry}.
 */
public class AlarmHost {
    private static Map<String, List<JSONObject>> sAlarms;
    private static final Set<String> sLinked = new LinkedHashSet<>();
    private static String sToken;
    private static long sNextId = 1;

    // ---- test-facing ----

    /** Alarm records of a device, newest first. */
    public static synchronized List<JSONObject> alarms(String sn) {
        List<JSONObject> list = all().get(sn);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    /** Whether the device's alarms are pushed to this phone (LinkDevEx). */
    public static synchronized boolean isLinked(String sn) {
        return sLinked.contains(sn);
    }

    /** Push token the phone registered with (MpsClient.Init). */
    public static synchronized String token() {
        return sToken;
    }

    static synchronized void reset() {
        sAlarms = null;
        sLinked.clear();
        sToken = null;
        sNextId = 1;
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(ms);
    }

    /** alarms.json: {"sn":[{"daysAgo":0,"time":"HH:mm:ss","Event":..,...}]}, placed relative to today. */
    private static Map<String, List<JSONObject>> all() {
        if (sAlarms == null) {
            sAlarms = new HashMap<>();
            JSONObject data = Sim.json("/com/lib/sim/alarms.json");
            for (String sn : data.keySet()) {
                Object v = data.get(sn);
                JSONArray list = v instanceof JSONArray ? (JSONArray) v : new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject e = list.getJSONObject(i);
                    Calendar day = Calendar.getInstance();
                    day.add(Calendar.DAY_OF_MONTH, -e.getIntValue("daysAgo"));
                    long at = Device.at(day, e.getString("time"));
                    if (at > System.currentTimeMillis()) {
                        continue;
                    }
                    JSONObject rec = new JSONObject(true);
                    rec.put("ID", String.valueOf(sNextId++));
                    rec.put("SerialNo", sn);
                    rec.put("Channel", 0);
                    rec.put("StartTime", time(at));
                    for (Map.Entry<String, Object> m : e.entrySet()) {
                        if (!m.getKey().equals("daysAgo") && !m.getKey().equals("time")) {
                            rec.put(m.getKey(), m.getValue());
                        }
                    }
                    add(sn, rec);
                }
            }
        }
        return sAlarms;
    }

    private static void add(String sn, JSONObject rec) {
        List<JSONObject> list = sAlarms.get(sn);
        if (list == null) {
            list = new ArrayList<>();
            sAlarms.put(sn, list);
        }
        list.add(rec);
        Collections.sort(list, (a, b) -> b.getString("StartTime").compareTo(a.getString("StartTime")));
    }

    // ---- MpsClient ----

    public static synchronized void init(int h, byte[] info, int seq) {
        Mps.SMCInitInfo i = new Mps.SMCInitInfo();
        G.BytesToObj(i, info);
        sToken = G.ToString(i.st_2_token);
        Sim.reply(h, 6011, 0, sToken, null, seq);
    }

    public static synchronized void link(int h, String sn, int seq) {
        if (DeviceHost.device(sn) == null) {
            Sim.reply(h, 6000, EFUN_ERROR.DEVICE_NOT_EXIST, sn, null, seq);
            return;
        }
        sLinked.add(sn);
        Sim.reply(h, 6000, 0, sn, null, seq);
    }

    public static synchronized void unlink(int h, String sn, int seq) {
        if (DeviceHost.device(sn) == null) {
            Sim.reply(h, 6001, EFUN_ERROR.DEVICE_NOT_EXIST, sn, null, seq);
            return;
        }
        sLinked.remove(sn);
        Sim.reply(h, 6001, 0, sn, null, seq);
    }

    /** 6003: ex.arg3 = number of records, pData = the records as consecutive 0-terminated JSON texts. */
    public static synchronized void search(int h, byte[] request, int seq) {
        Mps.XPMS_SEARCH_ALARMINFO_REQ req = new Mps.XPMS_SEARCH_ALARMINFO_REQ();
        G.BytesToObj(req, request);
        String sn = G.ToString(req.st_00_Uuid);
        String from = MediaHost.timeText(MediaHost.seconds(req.st_02_StarTime));
        String to = MediaHost.timeText(MediaHost.seconds(req.st_03_EndTime));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0;
        for (JSONObject rec : alarms(sn)) {
            String t = rec.getString("StartTime");
            if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0 && rec.getIntValue("Channel") == req.st_04_Channel
                    && (req.st_06_Number <= 0 || n < req.st_06_Number)) {
                byte[] b = Sim.utf8(rec.toJSONString());
                out.write(b, 0, b.length);
                out.write(0);
                n++;
            }
        }
        if (n == 0) {
            Sim.reply(h, 6003, EFUN_ERROR.ALARM_NO_RECORD, sn, null, seq);
        } else {
            Sim.replyDelayed(0, h, 6003, 0, 0, sn, out.toByteArray(), seq, 0, n);
        }
    }

    private static JSONObject find(String sn, String id) {
        for (JSONObject rec : alarms(sn)) {
            if (rec.getString("ID").equals(id)) {
                return rec;
            }
        }
        return null;
    }

    /** 6004: the alarm's picture (width x height, 0 = full size) written to path; ex.str = path. */
    public static synchronized void downloadImage(int h, String sn, String path, String alarmJson, int width, int height, int seq) {
        JSONObject want;
        try {
            want = JSON.parseObject(alarmJson);
        } catch (RuntimeException e) {
            want = null;
        }
        JSONObject rec = want == null ? null : find(sn, want.getString("ID"));
        if (rec == null) {
            Sim.reply(h, 6004, EFUN_ERROR.ALARM_NO_RECORD, path, null, seq);
            return;
        }
        try {
            MediaFiles.writeJpeg(path, DeviceHost.device(sn), width > 0 ? width : 1280, height > 0 ? height : 720,
                    rec.getString("Event") + " " + rec.getString("StartTime"));
            Sim.reply(h, 6004, 0, path, null, seq);
        } catch (IOException e) {
            Sim.reply(h, 6004, EFUN_ERROR.FILE_NOT_EXIST, path, null, seq);
        }
    }

    /** 6012: deletes the records whose ids are listed ("id;id;"), all of the device's when the list is empty. */
    public static synchronized void delete(int h, String sn, String ids, int seq) {
        List<JSONObject> list = all().get(sn);
        if (list != null) {
            if (ids == null || ids.isEmpty()) {
                list.clear();
            } else {
                for (String id : ids.split(";")) {
                    JSONObject rec = find(sn, id);
                    if (rec != null) {
                        list.remove(rec);
                    }
                }
            }
        }
        Sim.reply(h, 6012, 0, sn, null, seq);
    }

    /** 6014: ex.str = {"Dates":["yyyy-MM-dd",...]}, the days of time's month that have alarms. */
    public static synchronized void searchByMonth(int h, String sn, int time, int seq) {
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(time * 1000L);
        Set<String> days = new LinkedHashSet<>();
        for (JSONObject rec : alarms(sn)) {
            String t = rec.getString("StartTime");
            if (t.startsWith(month)) {
                days.add(t.substring(0, 10));
            }
        }
        JSONObject out = new JSONObject();
        out.put("Dates", new JSONArray(new ArrayList<Object>(days)));
        Sim.reply(h, 6014, 0, out.toJSONString(), null, seq);
    }

    /** 6015: a pushed alarm message: kept as a record of its device; ex.str = the device, pData = the alarm. */
    public static synchronized void received(int h, String json, int seq) {
        JSONObject rec;
        try {
            rec = JSON.parseObject(json);
        } catch (RuntimeException e) {
            rec = null;
        }
        String sn = rec == null ? null : deviceIn(rec);
        if (sn == null) {
            Sim.reply(h, 6015, EFUN_ERROR.DEVICE_NOT_EXIST, null, null, seq);
            return;
        }
        all();
        if (rec.getString("StartTime") == null) {
            rec.put("StartTime", time(System.currentTimeMillis()));
        }
        if (!rec.containsKey("ID")) {
            rec.put("ID", String.valueOf(sNextId++));
        }
        if (find(sn, rec.getString("ID")) == null) {
            add(sn, rec);
        }
        Sim.reply(h, 6015, 0, sn, Sim.utf8(rec.toJSONString()), seq);
    }

    /** The serial number of a world device named anywhere in the message. */
    private static String deviceIn(Object o) {
        if (o instanceof String && DeviceHost.device((String) o) != null) {
            return (String) o;
        }
        if (o instanceof JSONObject) {
            for (Object v : ((JSONObject) o).values()) {
                String sn = deviceIn(v);
                if (sn != null) {
                    return sn;
                }
            }
        }
        if (o instanceof String && ((String) o).startsWith("{")) {
            try {
                return deviceIn(JSON.parse((String) o));
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
