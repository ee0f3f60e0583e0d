package com.mobile.utils;

import java.util.Locale;

/**
 * Times of day as "HH:mm:ss" and as seconds.
 */
public class TimeUtils {

    public static String formatTimes(int seconds) {
        return formatTimes(seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static String formatTimes(int hour, int minute, int second) {
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    public static String formatTimes(String hour, String minute, String second) {
        return formatTimes(Integer.parseInt(hour.trim()), Integer.parseInt(minute.trim()), Integer.parseInt(second.trim()));
    }

    public static long getLongTimes(int hour, int minute, int second) {
        return hour * 3600L + minute * 60L + second;
    }

    public static long getLongTimes(String hour, String minute, String second) {
        return getLongTimes(Integer.parseInt(hour.trim()), Integer.parseInt(minute.trim()), Integer.parseInt(second.trim()));
    }

    /**
     * The time of day out of a play report "yyyy-MM-dd HH:mm:ss" (live video adds ";rate=bytes per second").
     */
    public static String getTimeFromPlayInfo(String playInfo) {
        if (playInfo == null) {
            return "";
        }
        String[] parts = playInfo.split(";")[0].trim().split(" ");
        return parts.length >= 2 ? parts[1] : parts[0];
    }
}
