/*
 * A single instance, built on the first getInstance call, adds a saved JPEG to the phone's
 * gallery. saveImage first checks that the file exists. From API 29 on, it inserts a MediaStore
 * entry under Pictures and streams the file's bytes into it; on older versions it asks the media
 * scanner to index the file where it already lies.
 */
package com.sydevia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts pictures the user saved into the phone's gallery.
 */
public class MediaUtils {
    private static MediaUtils sInstance;

    private final Context mContext;

    private MediaUtils(Context context) {
        // Holding the application context keeps the long-lived instance from holding on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized MediaUtils getInstance(Context context) {
        // Only the first caller's context is kept; contexts passed on later calls are ignored.
        if (sInstance == null) {
            sInstance = new MediaUtils(context);
        }
        return sInstance;
    }

    /**
     * Adds a JPEG file to the gallery. From Android 10 on it is copied into Pictures/ through
     * MediaStore; before that the file itself is scanned, since it already lies in shared
     * storage. A missing file is ignored.
     */
    public void saveImage(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        // API 29 is Android 10, the first version with the RELATIVE_PATH column used in
        // copyToGallery.
        if (Build.VERSION.SDK_INT >= 29) {
            copyToGallery(file);
        } else {
            MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()},
                    new String[]{"image/jpeg"}, null);
        }
    }

    private void copyToGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // insert creates an empty gallery entry that the loop below fills; a null Uri means no
        // entry was made, so nothing is written.
        Uri uri = mContext.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = mContext.getContentResolver().openOutputStream(uri);
            if (out == null) {
                return;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting the entry after a failed copy keeps an empty or partial picture out of the
            // gallery.
            mContext.getContentResolver().delete(uri, null, null);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
