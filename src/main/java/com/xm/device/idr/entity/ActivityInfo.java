package com.xm.device.idr.entity;

/**
 * Which screen (by simple class name) shows which device, and whether it is resumed.
 */
public class ActivityInfo {
    private String mDevSN;
    private String mActivityName;
    private boolean mResume;

    public ActivityInfo(String devSN, String activityName, boolean resume) {
        mDevSN = devSN;
        mActivityName = activityName;
        mResume = resume;
    }

    public String getDevSN() {
        return mDevSN;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public void setResume(boolean resume) {
        mResume = resume;
    }
}
