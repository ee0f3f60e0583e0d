package com.sydevia.fragment.mediafragment.timeheaderrecycler;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Row of the time-header media list: a file (type 0) or the day header above a day's files
 * (type 1, no path). times holds year, month 1..12, day, hour, minute, second of the file's last
 * change; the day number and the seconds into that day, used for sorting and grouping, follow
 * from them.
 */
public class ItemBean {
    private String path;
    private int type;
    private int[] times = new int[6];

    /** A header row: set its type and times. */
    public ItemBean() {
    }

    /** A file row, timed by the file's last change. */
    public ItemBean(String path) {
        this.path = path;
        Calendar modified = Calendar.getInstance();
        modified.setTimeInMillis(new File(path).lastModified());
        setTimes(new int[]{modified.get(Calendar.YEAR), modified.get(Calendar.MONTH) + 1,
                modified.get(Calendar.DAY_OF_MONTH), modified.get(Calendar.HOUR_OF_DAY),
                modified.get(Calendar.MINUTE), modified.get(Calendar.SECOND)});
    }

    public String getPath() {
        return path;
    }

    /** 0 file, 1 day header. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int[] getTimes() {
        return times;
    }

    /** Copies the six values, so rows never share one array. */
    public void setTimes(int[] times) {
        this.times = times.clone();
    }

    /** Days since 1970-01-01 of the date in times; later days are larger. */
    public int getModifyDays() {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(times[0], times[1] - 1, times[2]);
        return (int) (day.getTimeInMillis() / (24L * 3600 * 1000));
    }

    /** Seconds from the start of the day to the time in times. */
    public int getModifySeconds() {
        return times[3] * 3600 + times[4] * 60 + times[5];
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "ItemBean{type=%d, %04d-%02d-%02d %02d:%02d:%02d, path=%s}",
                type, times[0], times[1], times[2], times[3], times[4], times[5], path);
    }
}
