/*
 * Uploads one picture file to the storage set in the app settings, in two HTTP steps that must run
 * in order. refreshTokenAndUpload checks the settings and the file on the caller's thread, builds
 * the stored name, and then hands the network work to BaseThreadPool. That task first GETs a
 * token, then PUTs the file with that token. Both steps go through request, which copies bytes
 * with copy.
 */
package com.sydevia.manager.OSS;

import android.content.Context;
import android.util.Log;

import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.thread.BaseThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a picture (the enrolled face) to the object storage of the account. The storage is
 * set in the app settings: "oss_token_url" gives a short-lived upload token, "oss_bucket_url"
 * is the folder the picture goes to as "<user>_<file name>". With no storage set nothing is sent.
 */
public class OSSManager {
    private static final String TAG = "OSSManager";
    private static OSSManager sInstance;
    private final Context mContext;

    private OSSManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the shorter-lived
        // Context the caller passed in.
        mContext = context.getApplicationContext();
    }

    public static synchronized OSSManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OSSManager(context);
        }
        return sInstance;
    }

    /** Fetches a fresh token, then uploads the file with it; runs off the calling thread. */
    public void refreshTokenAndUpload(final String path) {
        final String tokenUrl = SPUtil.getInstance(mContext).getSettingParam("oss_token_url", "");
        final String bucketUrl = SPUtil.getInstance(mContext).getSettingParam("oss_bucket_url", "");
        // Any missing setting, a null path or a path that is not a regular file ends the call
        // here, with only a log line.
        if (tokenUrl.isEmpty() || bucketUrl.isEmpty() || path == null || !new File(path).isFile()) {
            Log.i(TAG, "no storage set, not uploaded: " + path);
            return;
        }
        // The name is built before the task is queued, from the user logged in at call time; e.g.
        // user "u1" and ".../face.jpg" give "u1_face.jpg".
        final String name = DataCenter.Instance().getCurrentLoginUser() + "_" + new File(path).getName();
        BaseThreadPool.getInstance().doTaskBySinglePool(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token is the whole response body read as UTF-8 text; trim drops
                    // surrounding whitespace such as a trailing newline before it is used as a
                    // header value.
                    String token = new String(request("GET", tokenUrl, null, null), "UTF-8").trim();
                    request("PUT", bucketUrl + "/" + name, token, path);
                } catch (IOException e) {
                    Log.e(TAG, "upload failed: " + e);
                }
            }
        });
    }

    /**
     * A null token sends no Authorization header, and a null file sends no body. The return value
     * is the whole response body.
     */
    private static byte[] request(String method, String url, String token, String file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (token != null) {
            conn.setRequestProperty("Authorization", token);
        }
        if (file != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "image/jpeg");
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            copy(in, out);
            in.close();
            out.close();
        }
        // Any status outside 200–299 throws; e.g. 403 gives 403 / 100 = 4, so the IOException
        // carries method, URL and code.
        if (conn.getResponseCode() / 100 != 2) {
            throw new IOException(method + " " + url + ": " + conn.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        copy(in, body);
        in.close();
        conn.disconnect();
        return body.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Copying stops when read returns 0 or -1.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
