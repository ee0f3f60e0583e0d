package com.sydevia.xinterface;

/**
 * Result of a device config that ConfigManager read, saved or sent.
 */
public interface OnConfigViewListener {
    /** jsonName: the config or command name; configType: the kind of request as ConfigManager tells it. */
    void onSuccess(String jsonName, int configType);

    void onFailed(String jsonName, int configType);
}
