// Part of the FunSDK stand-in (the vendor's native device SDK): a request the world refuses, with the
// EFUN_ERROR code the reply carries in msg.arg1.
package com.lib.sim;

public class SimError extends RuntimeException {
    public final int code;
    /** text the reply carries in ex.str, if any */
    public final String str;

    public SimError(int code) {
        this(code, null);
    }

    public SimError(int code, String str) {
        super("FunSDK error " + code);
        this.code = code;
        this.str = str;
    }
}
