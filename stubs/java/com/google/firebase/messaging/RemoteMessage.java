// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data payload of a received push.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData = new HashMap<>();

    /** Takes the String extras of the delivering intent, leaving out the transport's own keys. */
    RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!(value instanceof String) || key.startsWith("google.") || key.startsWith("gcm.")
                    || key.equals("from") || key.equals("collapse_key") || key.equals("message_type")) {
                continue;
            }
            mData.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}
