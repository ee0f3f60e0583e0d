package com.sydevia.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm messages of one day.
 */
public class AlarmGroup {
    private final String date;
    private final List<AlarmInfo> infoList = new ArrayList<>();

    /** date: the day, "yyyy-MM-dd". */
    public AlarmGroup(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    /** The day's alarms; add to this list to fill the group. */
    public List<AlarmInfo> getInfoList() {
        return infoList;
    }
}
