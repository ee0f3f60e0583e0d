package com.sydevia.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Tells the local media lists about newly saved files: snapshots and saved pictures through
 * onUpdateImageFile, recordings and finished downloads through onUpdateVideoFile. One listener of
 * each kind is kept (the media page showing the lists); listeners are called on the main thread.
 */
public class FileUpdate {
    private static FileUpdate sInstance;

    private OnImageUpdateListener mImageListener;
    private OnVideoUpdateListener mVideoListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface OnImageUpdateListener {
        /** type: 0 for pictures; path: the new file. */
        void onImageUpdate(int type, String path);
    }

    public interface OnVideoUpdateListener {
        /** type: 1 for videos; path: the new file. */
        void onVideoUpdate(int type, String path);
    }

    private FileUpdate() {
    }

    public static synchronized FileUpdate getInstance() {
        if (sInstance == null) {
            sInstance = new FileUpdate();
        }
        return sInstance;
    }

    public void setOnImageUpdateListener(OnImageUpdateListener listener) {
        mImageListener = listener;
    }

    public void setOnVideoUpdateListener(OnVideoUpdateListener listener) {
        mVideoListener = listener;
    }

    public void onUpdateImageFile(final int type, final String path) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                OnImageUpdateListener listener = mImageListener;
                if (listener != null && path != null) {
                    listener.onImageUpdate(type, path);
                }
            }
        });
    }

    public void onUpdateVideoFile(final int type, final String path) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                OnVideoUpdateListener listener = mVideoListener;
                if (listener != null && path != null) {
                    listener.onVideoUpdate(type, path);
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }
}
