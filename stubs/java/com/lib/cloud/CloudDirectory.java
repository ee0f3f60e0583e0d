// Stand-in for the vendor SDK class com.lib.cloud.CloudDirectory: the cloud-storage directory of devices.
// No cloud storage plan is bought for any device of this world, so searches and thumbnails answer
// EFUN_ERROR.CLOUD_NOT_OPENED.
package com.lib.cloud;

import com.lib.EFUN_ERROR;
import com.lib.sim.Sim;

public class CloudDirectory {
    private static int sNextDownload = 1;

    /** 6201 (MediaDates on success). */
    public static int SearchMediaByMoth(int hUser, String devId, int channel, String stream, int time, int seq) {
        Sim.reply(hUser, 6201, EFUN_ERROR.CLOUD_NOT_OPENED, devId, null, seq);
        return 0;
    }

    /** 6203 (the day's cloud videos on success). */
    public static int SearchMediaByTime(int hUser, String devId, int channel, String stream, int begin, int end, int seq) {
        Sim.reply(hUser, 6203, EFUN_ERROR.CLOUD_NOT_OPENED, devId, null, seq);
        return 0;
    }

    /** 6204 with ex.str = outFile; returns the download id. */
    public static synchronized int DownloadThumbnail(int hUser, String devId, String json, String outFile, int width, int height, int seq) {
        Sim.reply(hUser, 6204, EFUN_ERROR.CLOUD_NOT_OPENED, outFile, null, seq);
        return sNextDownload++;
    }

    /** Thumbnail requests are answered at once, so no queue ever forms. */
    public static void SetDownloadThumbnailMaxQueue(int max) {
    }

    /** Thumbnail downloads end at once here (there are none to run), so there is nothing waiting to stop. */
    public static void StopDownloadThumbnail() {
    }
}
