package com.sydevia.devset.doorlock;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Times of door-lock and door-bell schedules: the device text "yyyy-MM-dd HH:mm:ss" and the
 * arrays {year, month, day, hour, minute[, second]} the pickers work with.
 */
public class TimeUtil {
    private static final Pattern TIME_FORMAT = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

    /**
     * full: "yyyy-MM-dd HH:mm:ss" (seconds 00 when the array has none), else "yyyy-MM-dd HH:mm".
     */
    public static String timeArray2str(boolean full, int[] times) {
        StringBuilder sb = new StringBuilder();
        sb.append(times[0]).append('-').append(two(times[1])).append('-').append(two(times[2]))
                .append(' ').append(two(times[3])).append(':').append(two(times[4]));
        if (full) {
            sb.append(':').append(two(times.length > 5 ? times[5] : 0));
        }
        return sb.toString();
    }

    /**
     * The same for the texts a picker hands back ("2019", "3", ...); throws on text that is no number.
     */
    public static String timeArray2str(boolean full, String[] times) {
        int[] values = new int[times.length];
        for (int i = 0; i < times.length; i++) {
            values[i] = Integer.parseInt(times[i].trim());
        }
        return timeArray2str(full, values);
    }

    /**
     * {year, month, day, hour, minute, second} of "yyyy-MM-dd HH:mm:ss" (seconds may be left out);
     * throws on any other text.
     */
    public static int[] timeStr2array(String time) {
        String[] parts = time.trim().split("[- :]");
        if (parts.length < 5) {
            throw new IllegalArgumentException("not a time: " + time);
        }
        int[] times = new int[6];
        for (int i = 0; i < 6 && i < parts.length; i++) {
            times[i] = Integer.parseInt(parts[i]);
        }
        return times;
    }

    /** Days since 1970-01-01 of the array's date. */
    public static int getDays(int[] times) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(times[0], times[1] - 1, times[2]);
        return (int) (c.getTimeInMillis() / (24L * 3600 * 1000));
    }

    /** Seconds since midnight of the array's time of day. */
    public static int getSeconds(int[] times) {
        return times[3] * 3600 + times[4] * 60 + (times.length > 5 ? times[5] : 0);
    }

    /** Whether the text is "yyyy-MM-dd HH:mm:ss", e.g. "1970-01-01 00:00:00". */
    public static boolean checkTimeFormat(String time) {
        return time != null && TIME_FORMAT.matcher(time).matches();
    }

    private static String two(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
