package com.sydevia.componentview;

/**
 * Time picker callbacks. isOpenTime chooses between the start and end of the schedule.
 */
public interface TimeSettingListener {
    /**
     * 接口回调参数，是否是开启时间
     * @param hour
     * @param min
     * @param isOpenTime
     */
    void updateTime(int hour,int min,boolean isOpenTime);

    void setTime(int hour, int min, boolean isOpenTime);
}
