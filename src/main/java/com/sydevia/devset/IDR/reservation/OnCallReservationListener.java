/*
 * Callback that tells a host when reservation times or enabled modes change.
 */
package com.sydevia.devset.IDR.reservation;

public interface OnCallReservationListener {
	void onUpdateTimes(int times[]);
	void onUpdateModes(boolean isDateChecked, boolean isTimesChecked, boolean isWeekChecked, boolean isDayChecked);
	
}
