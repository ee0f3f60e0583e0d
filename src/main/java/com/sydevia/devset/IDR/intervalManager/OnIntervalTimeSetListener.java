/*
 * Callback for a newly chosen wake-up interval.
 */
package com.sydevia.devset.IDR.intervalManager;

public interface OnIntervalTimeSetListener {
	public  void onIntervalTime(int timeInterval);
}
