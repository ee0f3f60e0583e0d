/*
 * Callbacks through which the time and mode pages send edited values to their host activity.
 */
package com.sydevia.devset.doorlock.notice.reservation;

public interface OnCallReservationListener {
    void onUpdateTimes(int[] times);

    void onUpdateModes(boolean bell, boolean capture, boolean push, boolean record);
}
