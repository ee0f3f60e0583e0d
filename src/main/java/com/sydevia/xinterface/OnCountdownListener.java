package com.sydevia.xinterface;

/**
 * Ticks of a count-down (e.g. the wait before a new verification code may be asked for).
 */
public interface OnCountdownListener {
    void onBegin();

    /** seconds: what is left. */
    void onCountdown(int seconds);

    void onEnd();
}
