package com.sydevia.media;

/**
 * EventBus event: the device password was entered again and the player retried; ok tells
 * whether it is playing again.
 */
public class RetryPassResult {
    private final String sn;
    private final boolean ok;

    public RetryPassResult(String sn, boolean ok) {
        this.sn = sn;
        this.ok = ok;
    }

    public String getSn() {
        return sn;
    }

    public boolean isOk() {
        return ok;
    }
}
