/*
 * Holds one process-wide stack of records pairing a device serial with an activity's simple class
 * name. push adds a record, pop drops the top one, and isTop checks whether the top matches a
 * given serial and name. The String overload of push skips a record equal to the current top,
 * while the Activity overload always pushes.
 */
package com.xm.device.idr.model;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Stack;

public class ActivityStack {

    /**
     * Static, so all callers share one stack.
     */
    private final static Stack<ActivityRecord> mActivityStack = new Stack<>();

    /**
     * 将设备SN和Activity存入
     *
     * @param sn       设备SN
     * @param activity
     */
    public static void push(String sn, Activity activity) {
        // An empty serial or a null activity is ignored silently; unlike the String overload, a
        // repeat of the top record is pushed again.
        if (TextUtils.isEmpty(sn) || activity == null) return;
        mActivityStack.push(new ActivityRecord(sn, activity.getClass().getSimpleName()));
    }

    /**
     * 将设备SN和Activity存入
     *
     * @param sn       设备SN
     * @param activity
     */
    public static void push(String sn, String activity) {
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(activity)) return;
        // Keeps consecutive duplicates out: pushing ("A1", "Main") twice in a row leaves one
        // record.
        if (isTop(sn, activity)) return;
        mActivityStack.push(new ActivityRecord(sn, activity));
    }


    /**
     * Throws EmptyStackException on an empty stack, so each call must follow a matching push.
     */
    public static void pop() {
        mActivityStack.pop();
    }

    public static boolean isTop(String sn, String activityName) {
        if (!mActivityStack.isEmpty()) {
            ActivityRecord activityRecord = mActivityStack.peek();
            // A null top is popped and false is returned without looking at the record beneath it.
            if (activityRecord == null) {
                mActivityStack.pop();
            } else {
                if (activityRecord.getDevSN().equals(sn) && activityRecord.getActivityName().equals(activityName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same check as the String overload but uses the activity's simple class name, so the activity
     * must not be null.
     */
    public static boolean isTop(String sn, Activity activity) {
        if (!mActivityStack.isEmpty()) {
            ActivityRecord activityRecord = mActivityStack.peek();
            if (activityRecord == null) {
                mActivityStack.pop();
            } else {
                if (activityRecord.getDevSN().equals(sn) && activityRecord.getActivityName().equals(activity.getClass().getSimpleName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final class ActivityRecord {
        private String mDevSN;
        private String mActivityName;

        public ActivityRecord(String devSN, String activityName) {
            this.mDevSN = devSN;
            this.mActivityName = activityName;
        }

        public String getDevSN() {
            return mDevSN;
        }

        public void setDevSN(String devSN) {
            this.mDevSN = devSN;
        }

        public String getActivityName() {
            return mActivityName;
        }

        public void setActivityName(String activityName) {
            this.mActivityName = activityName;
        }

    }
}
