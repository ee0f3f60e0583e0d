/*
 * Keeps a static list of ActivityInfo records, each tied to an activity's simple class name and a
 * device serial, with helpers that add a record, set its resume flag or remove it. Records are
 * matched on both the class name and the serial. Each lifecycle callback in the class has an empty
 * body.
 */
package com.xm.device.idr.entity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class IDRActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every instance of this listener reads and writes the same list.
     */
    private static final List<ActivityInfo> mActivityInfoList = new ArrayList<>();

    /**
     * New records start with the resume flag true; duplicates are not checked, so the same name
     * and serial added twice gives two entries.
     */
    private void addToActivityInfos(Activity activity, String sn) {
        mActivityInfoList.add(new ActivityInfo(sn, activity.getClass().getSimpleName(), true));
    }

    /**
     * Only the first record matching both class name and serial is updated; later duplicates keep
     * their old flag.
     */
    private void setActivityState(Activity activity, String sn, boolean isResume) {
        for (ActivityInfo activityInfo : mActivityInfoList) {
            if (activity.getClass().getSimpleName().equals(activityInfo.getActivityName()) && activityInfo.getDevSN().equals(sn)) {
                activityInfo.setResume(isResume);
                break;
            }
        }
    }

    /**
     * Breaking right after remove stops the for-each from advancing over a list changed under it,
     * which would throw ConcurrentModificationException; the isResume argument is not read.
     */
    private void removeActivityState(Activity activity, String sn, boolean isResume) {
        for (ActivityInfo activityInfo : mActivityInfoList) {
            if (activity.getClass().getSimpleName().equals(activityInfo.getActivityName()) && activityInfo.getDevSN().equals(sn)) {
                mActivityInfoList.remove(activityInfo);
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
