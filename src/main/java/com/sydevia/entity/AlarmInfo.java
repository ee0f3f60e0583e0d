package com.sydevia.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.bean.doorlock.DoorLockOpenCountBean;

import java.io.Serializable;

/**
 * One alarm message of a device, as the alarm server sends it (push or search result). The text
 * is a JSON object:
 * <pre>
 * {"ID":"1700000000123", "Event":"VideoMotion", "StartTime":"2024-01-02 08:00:00",
 *  "Pic":"&lt;picture name&gt;", "PicSize":20480, "PushMsg":"&lt;text&gt;",
 *  "VideoInfo":{...},
 *  "LinkCenterExt":{"SubSn":"...", "MsgType":"Card", "Msg":"...", "DoorLockOpenCount":{...}}}
 * </pre>
 * ID is a decimal number, StartTime "yyyy-MM-dd HH:mm:ss". PicSize 0 means the alarm has no
 * picture. VideoInfo is present when a cloud recording belongs to the alarm. LinkCenterExt is
 * present for alarms of linked sub-devices (sensors, door locks).
 */
public class AlarmInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String event;
    private String startTime;
    private String pic;
    private int picSize;
    private String pushMsg;
    private boolean videoInfo;
    private LinkCenterExt linkCenterExt;
    private String originJson;

    /**
     * Fills this alarm from its JSON text. False when the text is no JSON object; the fields are
     * then left as they were.
     */
    public boolean onParse(String json) {
        if (json == null) {
            return false;
        }
        JSONObject obj;
        try {
            obj = JSON.parseObject(json);
        } catch (JSONException | ClassCastException e) {
            return false;
        }
        if (obj == null) {
            return false;
        }
        originJson = json;
        id = obj.getString("ID");
        event = obj.getString("Event");
        startTime = obj.getString("StartTime");
        pic = obj.getString("Pic");
        picSize = obj.getIntValue("PicSize");
        pushMsg = obj.getString("PushMsg");
        videoInfo = obj.get("VideoInfo") != null;
        JSONObject ext = obj.getJSONObject("LinkCenterExt");
        linkCenterExt = ext == null ? null : new LinkCenterExt(ext);
        return true;
    }

    public String getId() {
        return id;
    }

    public String getEvent() {
        return event;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getPic() {
        return pic;
    }

    public int getPicSize() {
        return picSize;
    }

    public String getPushMsg() {
        return pushMsg;
    }

    /** Whether a cloud recording belongs to the alarm. */
    public boolean isVideoInfo() {
        return videoInfo;
    }

    /** The JSON text the alarm was parsed from; the alarm server needs it to fetch the picture. */
    public String getOriginJson() {
        return originJson;
    }

    public LinkCenterExt getLinkCenterExt() {
        return linkCenterExt;
    }

    /**
     * Part of an alarm that a linked sub-device (sensor, door lock) sent. MsgType tells the kind
     * ("Card", "FingerPrint", "Passwd", "DoorBell", "DoorLockOpenCount", "LowBattery" ...), Msg
     * the text that goes with it (e.g. the user who opened the door).
     */
    public static class LinkCenterExt implements Serializable {
        private static final long serialVersionUID = 1L;

        private String subSn;
        private String msgType;
        private String msg;
        // Kept as text so the alarm stays serializable whatever the bean holds.
        private String dlOpenCount;

        LinkCenterExt(JSONObject ext) {
            subSn = ext.getString("SubSn");
            msgType = ext.getString("MsgType");
            msg = ext.getString("Msg");
            Object count = ext.get("DoorLockOpenCount");
            dlOpenCount = count == null ? null : JSON.toJSONString(count);
        }

        /** Serial number of the sub-device. */
        public String getSubSn() {
            return subSn;
        }

        public String getMsgType() {
            return msgType;
        }

        public String getMsg() {
            return msg;
        }

        /** The door-open statistics of a "DoorLockOpenCount" message, or null. */
        public DoorLockOpenCountBean getDlOpenCountBean() {
            if (dlOpenCount == null) {
                return null;
            }
            try {
                return JSON.parseObject(dlOpenCount, DoorLockOpenCountBean.class);
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
