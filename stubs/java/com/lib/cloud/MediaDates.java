// Stand-in for the vendor SDK struct com.lib.cloud.MediaDates: the days of a month that have cloud videos (6201).
package com.lib.cloud;

public class MediaDates {
    public int st_0_nChannel;
    public int st_1_nYear;
    public int st_2_nMonth;
    public int st_3_nItemCount;
    public DateItem[] st_4_date = new DateItem[31];

    public MediaDates() {
        for (int i = 0; i < st_4_date.length; i++) {
            st_4_date[i] = new DateItem();
        }
    }

    /** One day. */
    public static class DateItem {
        public int st_0_year;
        public int st_1_month;
        public int st_2_day;

        /** "yyyy-MM-dd", the day key the calendars use */
        public String getDate() {
            return String.format("%04d-%02d-%02d", st_0_year, st_1_month, st_2_day);
        }
    }
}
