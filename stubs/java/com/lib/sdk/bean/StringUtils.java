// Stand-in for the vendor SDK helper StringUtils (string checks used across the app).
package com.lib.sdk.bean;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    /** True when both strings are non-null and equal. */
    public static boolean contrast(String a, String b) {
        return a != null && b != null && a.equals(b);
    }

    /** True for null or "". */
    public static boolean isStringNULL(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The longest start of text, in whole characters, that fits maxBytes UTF-8 bytes, the size of
     * the device's name buffers. "Front door" with 4 gives "Fron"; a 3-byte character never gets cut.
     */
    public static String getWholeText(String text, int maxBytes) {
        if (text == null) {
            return null;
        }
        int bytes = 0;
        int end = 0;
        while (end < text.length()) {
            int cp = text.codePointAt(end);
            int len = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
            if (bytes + len > maxBytes) {
                break;
            }
            bytes += len;
            end += Character.charCount(cp);
        }
        return text.substring(0, end);
    }
}
