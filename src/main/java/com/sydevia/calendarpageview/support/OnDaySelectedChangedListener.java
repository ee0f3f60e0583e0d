package com.sydevia.calendarpageview.support;

import java.util.Calendar;

/**
 * A day was tapped on a CalendarPageView; dateSelected is that day at 00:00.
 */
public interface OnDaySelectedChangedListener {
    void onDaySelectedChanged(Calendar dateSelected);
}
