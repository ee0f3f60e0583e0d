/*
 * Downloads an APK from the "install_url" start extra on a background thread, shows progress in
 * one notification, then opens the package installer. onCreate sets up the channel and the first
 * notification. onStartCommand starts at most one download at a time. The worker thread runs
 * initLayout, then downFile, which pushes percentages to changeProgressStatus and calls
 * checkApkInstall on success. Bound clients get the service itself through LocalBinder, and
 * onDestroy cancels the notification.
 */
package com.sydevia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.lib.FunSDK;
import com.mobile.utils.XUtils;
import com.xm.csee.R;
import com.sydevia.utils.Define;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class APPUpdateService extends Service {
    /**
     * Sentinel for changeProgressStatus; -1 cannot collide with a 0 to 100 percentage.
     */
    public final static int DOWNLOAD_FAIL = -1;
    public final static String TAG = "APPUpdateService";
    /**
     * Ten seconds, used for both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT = 10 * 1000;

    @Override
    public IBinder onBind(Intent arg0) {
        Log.e("wwwww", "onBind");
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {

        public APPUpdateService getService() {
            return APPUpdateService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("wwwww", "onCreate");
        // Field initializers run first, so the id becomes 101. Every notify and cancel uses this
        // id, so updates replace a single notification.
        notification_id++;
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android 8 a notification needs an existing channel. The channel id is the package
        // name, which createNotification also passes to setChannelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(XUtils.getPackageName(APPUpdateService.this), "CSeeChannel", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }
        createNotification(R.drawable.icon, FunSDK.TS("Download_Start"));
    }

    private String apkDownloadUrl;
    private boolean isDownload;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a start while a download runs, is ignored. downFile clears isDownload
        // when it finishes, fails, or gets no content length.
        if (intent != null && !isDownload) {
            isDownload = true;
            apkDownloadUrl = intent.getStringExtra("install_url");
            createThread();
        }
        Log.e("APPUpdateService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化通知栏进度
     */
    private void initLayout() {
        // Resets the notification to 0% on the worker thread before the first byte arrives.
        mBuilder.setContentTitle(FunSDK.TS("downloading"));
        mBuilder.setContentText("0%");
        mBuilder.setProgress(100, 0, false);
        mNotificationManager.notify(notification_id, mBuilder.build());
    }

    public void createThread() {
        // Network I/O has to run off the main thread, where Android throws
        // NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initLayout();
                downFile(apkDownloadUrl);
            }
        }).start();

    }

    /*
     * 文件下载
     */
    private final boolean downFile(final String url) {
        // Progress is reported in 5% steps to limit notify calls.
        int down_step = 5;// 提示step
        int totalSize;// 文件总大小
        int downloadCount = 0;// 已经下载好的大小
        int updateCount = 0;// 已经通知的进度百分比

        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet get = new HttpGet(url);
        FileOutputStream fileOutputStream = null;
        InputStream is = null;
        mTempApkFile = getExternalFilesDir(null) + File.separator + (Define.IS_NEUTRAL ? "iCSee.apk" : "XMCSee.apk");
        // Deletes any earlier download at the same path before writing anew.
        removeFile(mTempApkFile);
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            int length = (int) entity.getContentLength();
            totalSize = length;
            // An unknown length (-1) or an empty body stops here with no failure shown in the
            // notification.
            if (length <= 0) {
                isDownload = false;
                return false;
            }
            is = entity.getContent();
            // 打开文件输出流
            if (is != null) {
                file = new File(mTempApkFile);
                fileOutputStream = new FileOutputStream(file);
                byte[] b = new byte[1024];
                int readCount = -1;// 每次读取的字节数
                while ((readCount = is.read(b)) != -1) {
                    fileOutputStream.write(b, 0, readCount);
                    downloadCount += readCount;
                    // The first chunk always reports 5%. After that the shown value rises by 5
                    // once the real percentage is at least 5 past it, and by at most 5 per chunk
                    // read. For a 1,000,000-byte file: 5 after the first chunk, 10 once 100,000
                    // bytes are in, 100 at the end.
                    if (updateCount == 0 || (downloadCount / (double) totalSize) * 100 - down_step >= updateCount) {
                        updateCount += down_step;
                        changeProgressStatus(updateCount);
                    }
                }
            }
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                // Closing before checkApkInstall makes sure the whole file is on disk when the
                // installer opens it.
                fileOutputStream.close();
            }
            isDownload = false;
            // Opens the installer right away. The notification's tap-to-install intent is set only
            // if progress reached 100.
            checkApkInstall();
            return true;
        } catch (Exception e) {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Marks the notification as failed unless 100% was already shown.
            if (updateCount < 100) {
                changeProgressStatus(DOWNLOAD_FAIL);
            }
            isDownload = false;
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // In finally, so the client's connections are released whether the download succeeded
            // or threw.
            client.getConnectionManager().shutdown();
        }
        return false;
    }

    private File file;

    /**
     * 改变下载状态（显示下载结果）
     */
    public void changeProgressStatus(int updateCount) {
        // Three outcomes: the failure sentinel changes only the title, 100 adds an install intent,
        // and any other value updates the percentage text.
        if (updateCount == DOWNLOAD_FAIL) {
            mBuilder.setContentTitle(FunSDK.TS("Download_Failure"));
        } else if (updateCount == 100) {
            mBuilder.setContentTitle(FunSDK.TS("download_completed"));
            mBuilder.setContentText(FunSDK.TS("Click_Install"));

            // 安装程序
            Intent installApk = new Intent("android.intent.action.VIEW");
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(APPUpdateService.this, getPackageName() + ".fileProvider", file);
                installApk.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            installApk.setDataAndType(uri, "application/vnd.android.package-archive");
            PendingIntent pi = PendingIntent.getActivity(APPUpdateService.this, 0, installApk, 0);
            mBuilder.setContentIntent(pi);
        } else {
            mBuilder.setContentText(updateCount + "% ");
        }
        mBuilder.setProgress(100, updateCount, false);
        mNotificationManager.notify(notification_id, mBuilder.build());
    }

    private int notification_id = 100;
    // 通知栏实例
    private Notification.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private PendingIntent contentIntent;
    private PendingIntent pendingIntent;
    private String titleStr;
    private int iconID;

    public void createNotification(int icoId, String titleStr) {
        this.titleStr = titleStr;
        // Builds the notification that changeProgressStatus and initLayout later update in place.
        mBuilder = new Notification.Builder(this);
        mBuilder.setWhen(System.currentTimeMillis());// 通知时间戳的自定义
        mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setContentTitle(titleStr);// 标题title的文字
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setAutoCancel(true);// 设置通知显示样式为点击后自动删除
        mBuilder.setContentIntent(this.contentIntent);
        mBuilder.setProgress(100, 0, false);

        // This replaces the title set above, so the title reads "downloading" and the titleStr
        // argument shows as content text.
        mBuilder.setContentTitle(FunSDK.TS("downloading"));
        mBuilder.setContentText(titleStr);
        // The icon passed in replaces the one set earlier.
        mBuilder.setSmallIcon(icoId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel id created in onCreate, or the notification is not shown on
            // Android 8 and later.
            mBuilder.setChannelId(XUtils.getPackageName(APPUpdateService.this));
        }

        mNotificationManager.notify(notification_id, mBuilder.build());
    }

    public void removeNotification() {

        mNotificationManager.cancel(notification_id);
    }

    /**
     * 销毁自己。
     */
    @Override
    public void onDestroy() {

        removeNotification();

        super.onDestroy();

    }

    private String mTempApkFile = null;

    /**
     * Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK. Failures such as
     * no activity able to handle the intent are only printed.
     */
    private void checkApkInstall() {
        try {
            File file = new File(mTempApkFile);
            if (file.exists()) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                }
                i.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors while deleting are printed and not passed on, so the download still goes ahead.
     */
    private void removeFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
