/*
 * Prepares the process-wide state the screens rely on, once, when the application starts. It fills
 * the static storage paths and creates their folders, selects the text table, sets up decoding and
 * image loading, and records each activity from creation until destruction. The paths stay null
 * until onCreate has run, so any code reading them must run after the application object is
 * created. The activity list keeps creation order and backs the helpers that look for a screen, go
 * back to one, or finish several at once.
 */
package com.mobile.main;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lib.decoder.DecoderManaer;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.sydevia.receiver.LanguageBroadcastReceiver;
import com.sydevia.utils.FileUtils;
import com.sydevia.utils.SpecialFunction;
import com.ui.base.APP;
import com.xm.device.idr.entity.IDRActivityLifecycleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the text table before any screen, makes the storage folders and keeps the stack of open
 * screens.
 */
public class MyApplication extends Application {

    /**
     * All of the paths are set once in initPaths and lie under XUtils.getMediaPath.
     */
    public static String PATH_PHOTO;
    public static String PATH_VIDEO;
    public static String PATH_PHOTO_TEMP;
    public static String PATH_PUSH_PHOTO;
    public static String PATH_PUSH_DOWNLOAD_PHOTO;
    public static String PATH_DEVICE_TEMP;
    public static String PATH_CAPTURE_TEMP;
    public static String PATH_LOGO;
    public static String adName = "TontonSee_splash";

    /**
     * Set at the start of onCreate; null before then.
     */
    private static MyApplication sInstance;
    /**
     * Kept in creation order, so the last entry is the newest screen.
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run by the steps below can already reach the application through
        // getInstance.
        sInstance = this;
        initPaths();
        // The same table choice as on a system language change.
        new LanguageBroadcastReceiver().onReceive(this, new Intent(Intent.ACTION_LOCALE_CHANGED));
        SpecialFunction.getInstance().init(this);
        // Hardware decoding is turned on only when the stored setting equals 1; a missing setting
        // reads as 0.
        DecoderManaer.SetEnableHDec(SPUtil.getInstance(this).getSettingParam("device_decoding_type", 0) == 1);
        APP.Init(this);
        // Preset thumbnails and other local pictures are loaded through Universal Image Loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new IDRActivityLifecycleListener());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // An activity is added on creation, so it counts even before it is started or
                // shown.
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    private void initPaths() {
        String root = XUtils.getMediaPath(this);
        // With a media root R, the folders are R/snapshot, R/video, R/temp/photo and so on. mkdirs
        // also creates missing parents and leaves an existing folder as it is.
        PATH_PHOTO = root + "/snapshot";
        PATH_VIDEO = root + "/video";
        PATH_PHOTO_TEMP = root + "/temp/photo";
        PATH_DEVICE_TEMP = root + "/temp/device";
        PATH_CAPTURE_TEMP = root + "/temp/capture";
        PATH_PUSH_PHOTO = root + "/push";
        PATH_PUSH_DOWNLOAD_PHOTO = root + "/push/download";
        PATH_LOGO = root + "/log";
        for (String path : new String[]{PATH_PHOTO, PATH_VIDEO, PATH_PHOTO_TEMP, PATH_DEVICE_TEMP,
                PATH_CAPTURE_TEMP, PATH_PUSH_PHOTO, PATH_PUSH_DOWNLOAD_PHOTO, PATH_LOGO}) {
            new File(path).mkdirs();
        }
    }

    public static String getLogPath() {
        return PATH_LOGO + "/log.txt";
    }

    /**
     * The cache is the thumbnails and pictures kept while browsing: the temp folders.
     */
    public static long getCacheSize() {
        long size = 0;
        // Only the three temp folders count; snapshots, videos and push pictures are not part of
        // the cache.
        for (String path : new String[]{PATH_PHOTO_TEMP, PATH_DEVICE_TEMP, PATH_CAPTURE_TEMP}) {
            size += FileUtils.getFileOrFilesSize(new File(path));
        }
        return size;
    }

    public static void clearCache() {
        for (String path : new String[]{PATH_PHOTO_TEMP, PATH_DEVICE_TEMP, PATH_CAPTURE_TEMP}) {
            // Deletes what each temp folder holds but keeps the folders. listFiles gives null for
            // a missing folder, which the loop skips.
            File[] files = new File(path).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                FileUtils.deleteFiles(files[i]);
            }
        }
    }

    public boolean isActivityExist(Class<? extends Activity> cls) {
        for (Activity activity : mActivities) {
            // A screen that is already finishing does not count.
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the screens opened after the named one, so that it shows again.
     */
    public void returnToActivity(String simpleName) {
        // Walks back from the newest screen: with A, B, C, D open and the name B, D and C are
        // finished and B stays. If no screen has that name, every screen is finished.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return;
            }
            activity.finish();
        }
    }

    public void removeActivityFromTaskStack(List<String> simpleNames) {
        // A copy is walked so that removals by onActivityDestroyed cannot disturb the loop;
        // matching is by simple class name only.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (simpleNames.contains(activity.getClass().getSimpleName())) {
                activity.finish();
            }
        }
    }

    public void finishActivity() {
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
    }

    public void exit() {
        // Only finishes the recorded screens; nothing here ends the process.
        finishActivity();
    }
}
