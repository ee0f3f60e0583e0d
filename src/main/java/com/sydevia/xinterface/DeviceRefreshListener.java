/*
 * Callbacks to refresh one device's state by sn, refresh alarm states, and sort the device list.
 */
package com.sydevia.xinterface;

public interface DeviceRefreshListener {
    //刷新设备状态
    void idrStateChange(String sn, int state);

    //刷新报警状态
    void UpdateDeviceAlarmState();

    /**
     * 排序
     */
    void sortDeviceList();
}
