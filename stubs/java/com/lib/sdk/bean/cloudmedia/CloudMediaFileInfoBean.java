// Stand-in for the vendor SDK bean CloudMediaFileInfoBean (one cloud video in CloudMediaFilesBean):
// {"StartTime":"2024-03-15 10:00:00","EndTime":"2024-03-15 10:05:00"}
package com.lib.sdk.bean.cloudmedia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CloudMediaFileInfoBean {
    /** "yyyy-MM-dd HH:mm:ss" */
    public String StartTime;
    /** "yyyy-MM-dd HH:mm:ss" */
    public String EndTime;

    private long startTimes;
    private long fileTimeLong;

    /** Seconds from midnight of the searched day to the start (negative if it began the day before). */
    public long getStartTimes() {
        return startTimes;
    }

    /** Length in seconds. */
    public long getFileTimeLong() {
        return fileTimeLong;
    }

    /** Seconds from midnight of the searched day to the end. */
    public long getEndTimes() {
        return startTimes + fileTimeLong;
    }

    /** Works out the second offsets against midnight of day; false when a time does not parse. */
    boolean placeOnDay(Calendar day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            long start = format.parse(StartTime).getTime();
            long end = format.parse(EndTime).getTime();
            Calendar midnight = (Calendar) day.clone();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            startTimes = (start - midnight.getTimeInMillis()) / 1000;
            fileTimeLong = Math.max(0, (end - start) / 1000);
            return true;
        } catch (ParseException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return StartTime + "-" + EndTime;
    }
}
