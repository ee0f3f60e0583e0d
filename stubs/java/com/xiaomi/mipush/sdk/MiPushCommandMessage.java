// Stand-in for Xiaomi MiPush's MiPushCommandMessage: the result of a push command (register, set-alias, ...).
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
    private final String mCommand;
    private final List<String> mArguments;
    private final long mResultCode;

    MiPushCommandMessage(String command, List<String> arguments, long resultCode) {
        mCommand = command;
        mArguments = arguments;
        mResultCode = resultCode;
    }

    public String getCommand() {
        return mCommand;
    }

    /** May be null when the command carried no arguments. */
    public List<String> getCommandArguments() {
        return mArguments;
    }

    /** 0 = success. */
    public long getResultCode() {
        return mResultCode;
    }
}
