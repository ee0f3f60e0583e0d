// Stand-in for the vendor SDK bean CloudMediaDatesBean (cloud reply listing the days of a month that
// have cloud videos or messages): {"Dates":["2024-03-01","2024-03-05"]}
package com.lib.sdk.bean.cloudmedia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class CloudMediaDatesBean {

    /** "yyyy-MM-dd" day key to true for each listed day; malformed entries are skipped, and the map
     *  is empty when the reply is not such an object. */
    public HashMap<Object, Boolean> parseJson(String json) {
        HashMap<Object, Boolean> days = new HashMap<>();
        try {
            JSONObject object = JSON.parseObject(json);
            JSONArray dates = object == null ? null : object.getJSONArray("Dates");
            if (dates == null) {
                return days;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            for (int i = 0; i < dates.size(); i++) {
                String date = dates.getString(i);
                try {
                    days.put(format.format(format.parse(date.trim())), true);
                } catch (ParseException | RuntimeException e) {
                    // a malformed entry marks no day
                }
            }
        } catch (RuntimeException e) {
            days.clear();
        }
        return days;
    }
}
