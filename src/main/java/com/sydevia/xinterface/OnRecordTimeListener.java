package com.sydevia.xinterface;

/**
 * Length of the local recording in progress, reported every second.
 */
public interface OnRecordTimeListener {
    void onTime(int seconds);
}
