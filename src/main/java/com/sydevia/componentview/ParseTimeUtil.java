package com.sydevia.componentview;

/**
 * Time texts of the light schedule views.
 */
public class ParseTimeUtil {

    /** "HH:mm", e.g. 7 and 5 give "07:05". */
    public static String parseTime(int hour, int minute) {
        return combineTime(hour) + ":" + combineTime(minute);
    }

    /** Two digits, e.g. 7 gives "07" and 12 gives "12". */
    public static String combineTime(int value) {
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }
}
