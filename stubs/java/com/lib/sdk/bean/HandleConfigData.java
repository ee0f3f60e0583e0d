// Stand-in for the vendor SDK helper HandleConfigData: wraps and unwraps the device JSON envelope
// {"Name":"<cfg>","<cfg>":<value>,"Ret":100,"SessionID":"0x.."}.
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class HandleConfigData<T> {
    /** "Ret" value of a reply the device accepted. */
    public static final int RET_OK = 100;

    private T obj;
    /** SessionID of the last parsed reply; the instance getSendData sends it back. */
    private String sessionId = "0x00000001";

    public HandleConfigData() {
    }

    /**
     * Reads the member named by "Name" as cls, or as a List of cls when it is a JSON array.
     * False when the text is not such an envelope, "Ret" is present and not 100, or the value
     * does not fit cls; the previous object is then kept.
     */
    @SuppressWarnings("unchecked")
    public boolean getDataObj(String json, Class<?> cls) {
        if (json == null || cls == null) {
            return false;
        }
        try {
            JSONObject envelope = JSON.parseObject(json.trim());
            if (envelope == null) {
                return false;
            }
            if (envelope.containsKey("Ret") && envelope.getIntValue("Ret") != RET_OK) {
                return false;
            }
            String name = envelope.getString("Name");
            if (name == null || !envelope.containsKey(name)) {
                return false;
            }
            Object value = envelope.get(name);
            if (value == null) {
                return false;
            }
            if (envelope.containsKey("SessionID")) {
                sessionId = envelope.getString("SessionID");
            }
            String text = JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
            if (value instanceof JSONArray) {
                obj = (T) JSON.parseArray(text, cls);
            } else {
                obj = (T) JSON.parseObject(text, cls);
            }
            return obj != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public T getObj() {
        return obj;
    }

    /** Envelope for a get or set; a null bean leaves out the value member. */
    public static String getSendData(String name, String sessionId, Object bean) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("Name", name);
        if (bean != null) {
            envelope.put(name, bean);
        }
        envelope.put("SessionID", sessionId);
        return JSON.toJSONString(envelope, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** Same envelope, with the SessionID of the last reply this instance parsed. */
    public String getSendData(String fullName, Object bean) {
        return getSendData(fullName, sessionId, bean);
    }

    /** "Camera.Param" with channel 0 gives "Camera.Param.[0]"; a negative channel keeps the name. */
    public static String getFullName(String name, int channel) {
        if (channel < 0) {
            return name;
        }
        return name + ".[" + channel + "]";
    }
}
