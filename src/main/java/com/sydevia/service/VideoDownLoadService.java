/*
 * Works through a queue of DownloadInfo one item at a time: onStartCommand adds to mQueue, next
 * moves the head into mCurrent and asks FunSDK to fetch it, and OnFunSDKResult, matching each
 * result to mCurrent by its local path, reports progress or calls finish. finish clears mCurrent
 * and calls next again, and once the queue is empty the service stops itself. report updates the
 * matching entries of DataCenter's mDownloadList and also broadcasts the new state.
 */
package com.sydevia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.DataCenter;
import com.sydevia.data.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads recordings from a device's card, one after the other. Each start intent carries a
 * DownloadInfo ("download_info"), with "download_stop" to drop it instead. Progress goes out as
 * the broadcast ACTION with "download_fileName", "download_status" (1 started, 2 downloading,
 * 3 done, 4 stopped, 7 failed) and "download_progress" (percent).
 */
public class VideoDownLoadService extends Service implements IFunSDKResult {
    public static final String ACTION = "com.sydevia.video_download";

    /**
     * Handle from FunSDK.RegUser; downloads started with it report back through OnFunSDKResult,
     * and it is released in onDestroy.
     */
    private int mUserId;
    private final List<DownloadInfo> mQueue = new ArrayList<DownloadInfo>();
    /**
     * The one download in progress, or null when idle; next starts nothing while it is set.
     */
    private DownloadInfo mCurrent;
    /**
     * Set when the running download is stopped: its progress is no longer reported and finish
     * deletes its file.
     */
    private boolean mCurrentStopped;

    @Override
    public void onCreate() {
        super.onCreate();
        mUserId = FunSDK.RegUser(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadInfo info = intent == null ? null : (DownloadInfo) intent.getSerializableExtra("download_info");
        if (info == null || info.getFileName() == null) {
            return START_NOT_STICKY;
        }
        if (intent.getBooleanExtra("download_stop", false)) {
            stop(info.getFileName());
        } else if (find(info.getFileName()) == null) {
            mQueue.add(info);
            next();
        }
        return START_NOT_STICKY;
    }

    private DownloadInfo find(String fileName) {
        if (mCurrent != null && fileName.equals(mCurrent.getFileName())) {
            return mCurrent;
        }
        for (DownloadInfo info : mQueue) {
            if (fileName.equals(info.getFileName())) {
                return info;
            }
        }
        return null;
    }

    /** A waiting download is dropped; the running one is not kept when it ends. */
    private void stop(String fileName) {
        DownloadInfo info = find(fileName);
        if (info == null) {
            return;
        }
        if (info == mCurrent) {
            // The running download is only flagged and goes on until the SDK reports its end.
            mCurrentStopped = true;
        } else {
            mQueue.remove(info);
        }
        report(fileName, 4, 0);
    }

    private void next() {
        if (mCurrent != null) {
            return;
        }
        if (mQueue.isEmpty()) {
            stopSelf();
            return;
        }
        mCurrent = mQueue.remove(0);
        mCurrentStopped = false;
        // The file name is the full local path, so its folder must exist before the SDK writes
        // there.
        new File(mCurrent.getFileName()).getParentFile().mkdirs();
        report(mCurrent.getFileName(), 1, 0);
        FunSDK.DevDowonLoadByFile(mUserId, mCurrent.getDevId(),
                G.ObjToBytes((H264_DVR_FILE_DATA) mCurrent.getObj()), mCurrent.getFileName(), 0);
    }

    private void report(String fileName, int status, int progress) {
        synchronized (DataCenter.Instance().mDownloadList) {
            for (DownloadInfo info : DataCenter.Instance().mDownloadList) {
                if (fileName.equals(info.getFileName())) {
                    info.setDownloadState(status);
                    info.setProgress(progress);
                }
            }
        }
        Intent it = new Intent(ACTION);
        it.putExtra("download_fileName", fileName);
        it.putExtra("download_status", status);
        it.putExtra("download_progress", progress);
        sendBroadcast(it);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Results for other paths, or arriving while idle, are ignored.
        if (mCurrent == null || !mCurrent.getFileName().equals(ex.str)) {
            return 0;
        }
        String fileName = mCurrent.getFileName();
        switch (msg.what) {
            case 5116:
                // A negative arg1 ends the download as failed (7); other values change nothing.
                if (msg.arg1 < 0) {
                    finish(fileName, 7);
                }
                break;
            case 5118:
                if (!mCurrentStopped) {
                    report(fileName, 2, msg.arg1);
                }
                break;
            case 5117:
                // For example, arg1 0 gives status 3 with progress 100, while arg1 -1 gives 7 and
                // the partial file is deleted.
                finish(fileName, msg.arg1 >= 0 ? 3 : 7);
                break;
            default:
                break;
        }
        return 0;
    }

    private void finish(String fileName, int status) {
        // No broadcast is sent here because stop has already reported status 4.
        if (mCurrentStopped) {
            // Stopped while running: the file is not kept.
            new File(fileName).delete();
        } else {
            if (status != 3) {
                new File(fileName).delete();
            }
            report(fileName, status, status == 3 ? 100 : 0);
        }
        // Must be cleared before next, or next would return at once and the queue would stall.
        mCurrent = null;
        next();
    }

    @Override
    public void onDestroy() {
        FunSDK.UnRegUser(mUserId);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
