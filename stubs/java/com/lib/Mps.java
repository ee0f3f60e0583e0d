// Stand-in for the vendor SDK class com.lib.Mps: client of the alarm push server (MpsClient) and its request
// structs. Answers come through the listener of the handle given, like FunSDK's.
package com.lib;

import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sim.AlarmHost;

public class Mps {

    /** Push registration of the phone. */
    public static class SMCInitInfo {
        public byte[] st_0_user = new byte[512];
        public byte[] st_1_password = new byte[512];
        public byte[] st_2_token = new byte[256];
    }

    /** Alarm record search: device, time range, channel, at most st_06_Number records (0 = all). */
    public static class XPMS_SEARCH_ALARMINFO_REQ {
        public byte[] st_00_Uuid = new byte[64];
        public int st_01_Type;
        public SDK_SYSTEM_TIME st_02_StarTime = new SDK_SYSTEM_TIME();
        public SDK_SYSTEM_TIME st_03_EndTime = new SDK_SYSTEM_TIME();
        public int st_04_Channel;
        public int st_05_Index;
        public int st_06_Number;
        public byte[] st_07_Res = new byte[32];
    }

    /** Alarm picture request: device, alarm id, st_3_Res[0] = 1 thumbnail / 0 original. */
    public static class XPMS_SEARCH_ALARMPIC_REQ {
        public byte[] st_0_Uuid = new byte[64];
        public int st_1_Channel;
        public long st_2_ID;
        public byte[] st_3_Res = new byte[32];
    }

    public static class MpsClient {
        /** 6011 */
        public static int Init(int hUser, byte[] smcInitInfo, int seq) {
            AlarmHost.init(hUser, smcInitInfo, seq);
            return 0;
        }

        /** 6000: the device's alarms are pushed to this phone; ex.str = devId. */
        public static int LinkDevEx(int hUser, String devId, String devUser, String devPwd, String devName, String voice, int seq) {
            AlarmHost.link(hUser, devId, seq);
            return 0;
        }

        /** 6001 */
        public static int UnlinkDev(int hUser, String devId, int seq) {
            AlarmHost.unlink(hUser, devId, seq);
            return 0;
        }

        /** 6001: no phone or account gets the device's alarms any more. */
        public static int UnlinkAllAccountsOfDev(int hUser, String devId, int seq) {
            AlarmHost.unlink(hUser, devId, seq);
            return 0;
        }

        /** 6003: arg1 EFUN_ERROR.ALARM_NO_RECORD when none; else ex.arg3 = count, pData = 0-terminated JSON records. */
        public static int SearchAlarmInfo(int hUser, byte[] searchReq, int seq) {
            AlarmHost.search(hUser, searchReq, seq);
            return 0;
        }

        /** 6004: writes the alarm's picture to path; ex.str = path. */
        public static int DownloadAlarmImage(int hUser, String devId, String path, String alarmJson, int width, int height, int seq) {
            AlarmHost.downloadImage(hUser, devId, path, alarmJson, width, height, seq);
            return 0;
        }

        /** 6012: ids "id;id;", or "" for all of the device's records. */
        public static int Delete(int hUser, String devId, String ids, int seq) {
            AlarmHost.delete(hUser, devId, ids, seq);
            return 0;
        }

        /** 6014: ex.str = {"Dates":["yyyy-MM-dd",...]} for the month of time (FunSDK seconds). */
        public static int SearchAlarmByMoth(int hUser, String devId, int channel, String type, int time, int seq) {
            AlarmHost.searchByMonth(hUser, devId, time, seq);
            return 0;
        }

        /** 6015: an alarm message that arrived by push; ex.str = device, pData = alarm JSON. */
        public static int OnRecvAlarmJsonData(int hUser, String json, int seq) {
            AlarmHost.received(hUser, json, seq);
            return 0;
        }
    }
}
