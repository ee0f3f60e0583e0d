// Stand-in for Xiaomi MiPush's MiPushMessage: a pushed message as the receiver callbacks get it.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String mContent;

    MiPushMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
