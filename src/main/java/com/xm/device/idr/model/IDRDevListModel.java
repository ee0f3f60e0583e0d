/*
 * Keeps one WeakUp per device serial in a map and forwards per-device calls (reading or refreshing
 * the state, waking, cancelling a wake and querying the state from the server) to the matching
 * WeakUp. An empty or unknown serial makes a call return false, or -0x80000000 for the state read.
 * Devices can be added and removed at any time, and destroy calls onDestroy on every WeakUp before
 * emptying the map.
 */
package com.xm.device.idr.model;

import android.text.TextUtils;

import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.WeakUp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IDRDevListModel {

    /**
     * Keyed by device serial; not final, so addDevice can recreate it if it is ever null.
     */
    private Map<String, WeakUp> mWeakUpHashMap = new HashMap<>();

    /**
     * 初始化数据
     *
     * @param devices 当前已添加的设备SN列表
     */
    public IDRDevListModel(String[] devices) {
        // A null or empty array leaves the map empty; a serial listed twice keeps only the later
        // WeakUp because put replaces.
        if (devices != null && devices.length > 0) {
            for (int i = 0; i < devices.length; i++) {
                mWeakUpHashMap.put(devices[i], new WeakUp(devices[i]));
            }
        }
    }

    /**
     * 获取设备的唤醒状态 不存在返回-0x80000000
     *
     * @param sn 设备序列号
     * @return 设备的唤醒状态
     */
    public int getIDRWeakState(String sn) {
        if (!TextUtils.isEmpty(sn)) {
            if (mWeakUpHashMap != null && mWeakUpHashMap.containsKey(sn)) {
                WeakUp weakUp = mWeakUpHashMap.get(sn);
                if (weakUp != null) {
                    return weakUp.getState();
                }
            }
        }
        // -0x80000000 is Integer.MIN_VALUE, returned for an empty serial, an unknown serial or a
        // null entry.
        return -0x80000000;
    }

    /**
     * 取消唤醒监听
     *
     * @param sn 设备序列号
     * @return true取消成功 false未成功
     */
    public boolean cancelWeakUp(String sn) {
        if (!TextUtils.isEmpty(sn)) {
            WeakUp weakUp = mWeakUpHashMap.get(sn);
            if (weakUp != null) {
                weakUp.cancelWeakUp();
                // True only means a WeakUp was found and cancelWeakUp was called on it.
                return true;
            }
        }
        return false;
    }

    /**
     * 唤醒设备
     *
     * @param sn        设备的序列号
     * @param callBack  回调
     * @return true成功 false未成功
     */
    public boolean weakUp(String sn, CallBack callBack) {
        if (!TextUtils.isEmpty(sn)) {
            WeakUp weakUp = mWeakUpHashMap.get(sn);
            if (weakUp != null) {
                // Passes through whatever WeakUp.weakUp returns, so false can also come from the
                // WeakUp itself.
                return weakUp.weakUp(callBack);
            }
        }
        return false;
    }

    /**
     * 获取设备的状态通过接口直接获取
     *
     * @param sn        设备序列号
     * @param callBack  回调
     * @return true成功 false未成功
     */
    public boolean getDevStateFromServer(String sn, CallBack callBack) {
        if (!TextUtils.isEmpty(sn)) {
            WeakUp weakUp = mWeakUpHashMap.get(sn);
            if (weakUp != null) {
                // Likewise returns the WeakUp's own result for the server query.
                return weakUp.getDevStateFromServer(callBack);
            }
        }
        return false;
    }

    /**
     * 添加设备
     *
     * @param sn 需要添加的设备
     * @return true 成功 false 未成功
     */
    public boolean addDevice(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        if (mWeakUpHashMap == null) {
            mWeakUpHashMap = new HashMap<>();
        }
        // An existing serial gets a fresh WeakUp in place of the old one, so the old one's state
        // is lost.
        mWeakUpHashMap.put(sn, new WeakUp(sn));
        return true;
    }

    /**
     * 删除设备
     *
     * @param sn 需要删除的设备
     * @return true 成功 false 未成功
     */
    public boolean delDevice(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        if (mWeakUpHashMap != null) {
            if (mWeakUpHashMap.containsKey(sn)) {
                // Removes only the map entry; in this class onDestroy is called on a WeakUp only
                // by destroy().
                mWeakUpHashMap.remove(sn);
                return true;
            }
        }
        return false;
    }

    /**
     * 更新设备的状态
     *
     * @param sn         设备的序列号
     * @param devstateid 设备状态id
     * @return true 成功 false 未成功
     */
    public boolean refreshState(String sn, int devstateid) {
        if (!TextUtils.isEmpty(sn)) {
            if (mWeakUpHashMap != null && mWeakUpHashMap.containsKey(sn)) {
                WeakUp weakUp = mWeakUpHashMap.get(sn);
                // Sets the state locally only; true means the serial was present.
                weakUp.setState(devstateid);
                return true;
            }
        }
        return false;
    }

    /**
     * 销毁对象
     */
    public void destroy() {
        if (mWeakUpHashMap != null) {
            Iterator<Map.Entry<String, WeakUp>> iterator = mWeakUpHashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, WeakUp> entry = iterator.next();
                if (entry.getValue() != null) {
                    entry.getValue().onDestroy();
                }
            }
            // The map is cleared but kept, so addDevice still works after destroy.
            mWeakUpHashMap.clear();
        }
    }

}
