// Stand-in for the vendor SDK bean CloudMediaFilesBean (cloud reply to a search of one day's videos):
// {"FileList":[{"StartTime":"2024-03-15 10:00:00","EndTime":"2024-03-15 10:05:00"}, ...]}
package com.lib.sdk.bean.cloudmedia;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CloudMediaFilesBean {
    /** The day searched; file times are placed on it. */
    public Calendar searchCalendar;
    public int fileNum;
    public List<CloudMediaFileInfoBean> fileList = new ArrayList<>();

    public CloudMediaFilesBean(Calendar searchCalendar) {
        this.searchCalendar = searchCalendar;
    }

    /** Replaces the file list with the reply's files, sorted by start; false when the reply is unusable. */
    public boolean parseJson(String json) {
        List<CloudMediaFileInfoBean> files = new ArrayList<>();
        try {
            JSONObject object = JSON.parseObject(json);
            JSONArray array = object == null ? null : object.getJSONArray("FileList");
            if (array == null) {
                return false;
            }
            Calendar day = searchCalendar != null ? searchCalendar : Calendar.getInstance();
            for (CloudMediaFileInfoBean info : array.toJavaList(CloudMediaFileInfoBean.class)) {
                if (info != null && info.placeOnDay(day)) {
                    files.add(info);
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        files.sort((a, b) -> Long.compare(a.getStartTimes(), b.getStartTimes()));
        fileList = files;
        fileNum = files.size();
        return true;
    }

    /** The files as card-file records for the file list, begin and end from StartTime / EndTime. */
    public List<H264_DVR_FILE_DATA> cloudMediaInfoToH264FileData() {
        List<H264_DVR_FILE_DATA> data = new ArrayList<>();
        for (CloudMediaFileInfoBean info : fileList) {
            H264_DVR_FILE_DATA file = new H264_DVR_FILE_DATA();
            setTime(file.st_3_beginTime, info.StartTime);
            setTime(file.st_4_endTime, info.EndTime);
            data.add(file);
        }
        return data;
    }

    /** "yyyy-MM-dd HH:mm:ss" into the struct. */
    private static void setTime(SDK_SYSTEM_TIME time, String text) {
        String[] v = text.split("[- :]");
        time.st_0_year = Integer.parseInt(v[0]);
        time.st_1_month = Integer.parseInt(v[1]);
        time.st_2_day = Integer.parseInt(v[2]);
        time.st_4_hour = Integer.parseInt(v[3]);
        time.st_5_minute = Integer.parseInt(v[4]);
        time.st_6_second = Integer.parseInt(v[5]);
    }
}
