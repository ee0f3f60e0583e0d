package com.sydevia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lib.FunSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares pictures, videos and text through the system share sheet (ACTION_SEND intents). Files go
 * out as content URIs of the app's FileProvider ("<package>.fileProvider", as the other screens
 * use it) with read permission granted to the receiving app.
 */
public class ShareToPlatform {
    private Context mContext;

    private ShareToPlatform(Context context) {
        mContext = context;
    }

    /**
     * A new helper bound to the calling screen, so the share sheet opens on top of it.
     */
    public static ShareToPlatform getInstance(Context context) {
        return new ShareToPlatform(context);
    }

    /** Shares one picture file. */
    public void sharePicture(String path) {
        shareFile(path, "image/*");
    }

    /** Shares several pictures at once; missing files are left out. */
    public void sharePicture(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        if (paths.size() == 1) {
            sharePicture(paths.get(0));
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            Uri uri = getFileUri(path);
            if (uri != null) {
                uris.add(uri);
            }
        }
        if (uris.isEmpty()) {
            Toast.makeText(mContext, FunSDK.TS("File_Not_Exist"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startShare(intent);
    }

    /** Shares one video file. */
    public void shareVideo(String path) {
        shareFile(path, "video/*");
    }

    private void shareFile(String path, String type) {
        Uri uri = getFileUri(path);
        if (uri == null) {
            Toast.makeText(mContext, FunSDK.TS("File_Not_Exist"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startShare(intent);
    }

    /**
     * Shares plain text: a page address, or any text such as a temporary door-lock password.
     */
    public void shareWeb1(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startShare(intent);
    }

    private Uri getFileUri(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                return FileProvider.getUriForFile(mContext,
                        mContext.getPackageName() + ".fileProvider", file);
            } catch (IllegalArgumentException e) {
                // The file lies outside the provider's roots.
                e.printStackTrace();
                return null;
            }
        }
        return Uri.fromFile(file);
    }

    private void startShare(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(mContext instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
