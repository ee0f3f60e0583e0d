package com.sydevia.utils;

import android.content.Context;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

import java.util.List;

/**
 * Names of the cached device lists, and the step that brings temporary devices into the list.
 * <p>
 * A temporary device is one the phone reached through its hotspot without an account (the
 * direct AP login). It is kept in the temporary list, shown in the device list after the next
 * account login, and added to the account by the device list screen.
 */
public class CacheConfigUtil {
    private static final String TEMP_DEVICE_LIST = "temp_device_list";
    private static final String DEVICE_SORT = "device_sort_";

    private CacheConfigUtil() {
    }

    /** File of the temporary device list (List of SDBDeviceInfo); the same for every account. */
    public static String getTempDeviceListCacheName(Context context) {
        return TEMP_DEVICE_LIST;
    }

    /** File of the device order (List of serial numbers) of the logged-in account. */
    public static String getSortCacheFileName(Context context) {
        String user = DataCenter.Instance().getCurrentLoginUser();
        if (user == null) {
            user = "";
        }
        // Account names may hold characters that are not allowed in a file name.
        return DEVICE_SORT + user.replaceAll("[^A-Za-z0-9_.@-]", "_");
    }

    /**
     * Adds the cached temporary devices that the account's device list lacks to that list, so
     * they show at once after login.
     */
    @SuppressWarnings("unchecked")
    public static void addTempDev(Context context) {
        String name = getTempDeviceListCacheName(context);
        if (!CacheUtil.isExistDataCache(context, name)) {
            return;
        }
        Object obj = CacheUtil.getObjectFromFile(context, name);
        if (!(obj instanceof List)) {
            return;
        }
        List<SDBDeviceInfo> devList = DataCenter.Instance().GetDevList();
        if (devList == null) {
            return;
        }
        for (Object item : (List<Object>) obj) {
            if (!(item instanceof SDBDeviceInfo)) {
                continue;
            }
            SDBDeviceInfo temp = (SDBDeviceInfo) item;
            String sn = G.ToString(temp.st_0_Devmac);
            boolean exists = false;
            for (SDBDeviceInfo dev : devList) {
                if (dev != null && sn.equals(G.ToString(dev.st_0_Devmac))) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                devList.add(temp);
            }
        }
    }
}
