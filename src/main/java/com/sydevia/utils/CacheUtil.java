package com.sydevia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serialized objects (device lists, sort orders) as files in the app's cache folder. The
 * settings screen counts and clears these files as the app's cache.
 */
public class CacheUtil {
    private static final String CACHE_FOLDER = "data_cache";

    private CacheUtil() {
    }

    /** Folder of the object files; created when missing. */
    public static String getCacheDir(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), CACHE_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Writes the object to the named file, replacing it. A null object removes the file. */
    public static synchronized void saveObjectToFile(Context context, Serializable obj, String fileName) {
        File file = new File(getCacheDir(context), fileName);
        if (obj == null) {
            file.delete();
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    /** The object stored in the named file, or null when there is none or it cannot be read. */
    public static synchronized Object getObjectFromFile(Context context, String fileName) {
        File file = new File(getCacheDir(context), fileName);
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    /** Whether the named file exists and is not empty. */
    public static boolean isExistDataCache(Context context, String fileName) {
        File file = new File(getCacheDir(context), fileName);
        return file.isFile() && file.length() > 0;
    }
}
