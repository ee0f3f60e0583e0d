// Stand-in for the vendor SDK bean OPSCalendarMonth (device command "OPSCalendar": the days of a month
// that have recordings).
// Request (getSendMsg): {"Name":"OPSCalendar","OPSCalendar":{"Event":"*","FileType":"h264","Month":3,
//   "Rev":"","Year":2024},"SessionID":"0x00000001"}
// Reply (onParse): {"Name":"OPSCalendar","OPSCalendar":{"Mask":"0x00000005"},"Ret":100}; bit n-1 of
//   Mask (hex string or number) set = day n of the month set before onParse has files.
// Record map keys are "yyyy-MM-dd" strings, the same as CloudMediaDatesBean's.
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OPSCalendarMonth {
    private String event;
    private String fileType;
    private String rev;
    private int year;
    /** 1..12 */
    private int month;
    private final HashMap<Object, Boolean> recordMap = new HashMap<>();

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /** Day key to whether that day has files; the same map for the life of this object. */
    public HashMap<Object, Boolean> getRecordMap() {
        return recordMap;
    }

    /** Adds the given days to the record map (the map object itself stays the same). */
    public void setRecordMap(HashMap<Object, Boolean> days) {
        if (days != null) {
            recordMap.putAll(days);
        }
    }

    public String getSendMsg() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("Event", event);
        body.put("FileType", fileType);
        body.put("Month", month);
        body.put("Rev", rev);
        body.put("Year", year);
        return HandleConfigData.getSendData("OPSCalendar", "0x00000001", body);
    }

    /** Marks every day of the current month as having files or not; false when the reply is unusable. */
    public boolean onParse(String json) {
        long mask;
        try {
            JSONObject envelope = JSON.parseObject(json);
            if (envelope == null || (envelope.containsKey("Ret") && envelope.getIntValue("Ret") != HandleConfigData.RET_OK)) {
                return false;
            }
            String name = envelope.getString("Name");
            JSONObject value = envelope.getJSONObject(name == null ? "OPSCalendar" : name);
            if (value == null || value.get("Mask") == null) {
                return false;
            }
            Object raw = value.get("Mask");
            if (raw instanceof Number) {
                mask = ((Number) raw).longValue();
            } else {
                String text = raw.toString().trim();
                mask = text.startsWith("0x") || text.startsWith("0X")
                        ? Long.parseLong(text.substring(2), 16) : Long.parseLong(text);
            }
        } catch (RuntimeException e) {
            return false;
        }
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            recordMap.put(String.format("%04d-%02d-%02d", year, month, day), (mask & (1L << (day - 1))) != 0);
        }
        return true;
    }
}
