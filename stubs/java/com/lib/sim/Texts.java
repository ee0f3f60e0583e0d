// Part of the FunSDK stand-in (the vendor's native device SDK): the text table behind FunSDK.InitLanguage/TS,
// loaded from the app's assets (UTF-8 lines "key=text"; "\n" in a text is a line break; '#' starts a comment).
package com.lib.sim;

import android.content.res.AssetManager;

import com.lib.EFUN_ERROR;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Texts {
    private static Map<String, String> sTable = new HashMap<>();

    /**
     * Replaces the table with the file's; 0 when loaded, EFUN_ERROR.FILE_NOT_EXIST when not: the table is
     * then kept, and before any table the English one (language/en.txt) is taken.
     */
    public static int load(AssetManager assets, String path) {
        Map<String, String> table = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(assets.open(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                int eq = line.indexOf('=');
                if (line.startsWith("#") || eq <= 0) {
                    continue;
                }
                table.put(line.substring(0, eq).trim(), line.substring(eq + 1).replace("\\n", "\n"));
            }
        } catch (IOException e) {
            if (sTable.isEmpty() && !path.endsWith("/en.txt")) {
                load(assets, path.substring(0, path.lastIndexOf('/') + 1) + "en.txt");
            }
            return EFUN_ERROR.FILE_NOT_EXIST;
        }
        synchronized (Texts.class) {
            sTable = table;
        }
        return 0;
    }

    /** The text of key, or key itself when the table has none. */
    public static synchronized String get(String key) {
        if (key == null) {
            return null;
        }
        String t = sTable.get(key);
        return t == null ? key : t;
    }
}
