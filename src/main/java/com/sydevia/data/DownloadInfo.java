package com.sydevia.data;

import java.io.Serializable;

/**
 * One entry of the download list: which file of which device and channel, where it is saved,
 * and how far the download is. It travels to the download service as an intent extra, so obj
 * must be Serializable too.
 * <p>
 * States as the download list shows them: -1 waiting, 3 finished, 4 stopped, 6 file missing;
 * the service reports the others.
 */
public class DownloadInfo<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private int channel;
    private String devId;
    private T obj;
    private String fileName;
    private int downloadState = -1;
    private int progress;

    public DownloadInfo(int channel, String devId, T obj) {
        this.channel = channel;
        this.devId = devId;
        this.obj = obj;
    }

    public int getChannel() {
        return channel;
    }

    public String getDevId() {
        return devId;
    }

    /** The device's description of the file (H264_DVR_FILE_DATA for record downloads). */
    public T getObj() {
        return obj;
    }

    /** Local path the file is saved to. */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /** Percent done, 0 to 100. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
