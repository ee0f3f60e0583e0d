/*
 * Searches a device's recorded files for one day and keeps the results for playback and download.
 * SearchRecordFile runs the search. Its callback refills mList, adds a trailing null entry when
 * mIsSupportLive is set, passes the result to the caller's listener and closes the loading dialog
 * that searchFile opened. seekFilePosition and isEffectiveTimes then walk mList, skipping nulls,
 * to find the file for a playback time, and seekFilePosition caches the hit in mCurData.
 * popDownloadData adds one file as a DownloadInfo to DataCenter's download list, and starts
 * VideoDownLoadService when the file is not yet on disk.
 */
package com.sydevia.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.TimeUtils;
import com.ui.controls.dialog.LoadingDialog;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.data.DownloadInfo;
import com.sydevia.media.playback.SearchFile;
import com.sydevia.media.playback.SearchRecordFile;
import com.sydevia.service.VideoDownLoadService;
import com.sydevia.utils.DataUtils;
import com.sydevia.utils.FileDataUtils;
import com.sydevia.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlayBackByFileModel
{
    public H264_DVR_FILE_DATA mCurData;

    public String mDevId;

    public List<H264_DVR_FILE_DATA> mList;

    public boolean mIsSupportLive = false;

    private SearchRecordFile mSearchFile;

    private Activity mActivity;

    public PlayBackByFileModel(Activity activity, final SearchFile.OnSearchResultListener l)
    {
        mActivity = activity;
        // Starts with the device chosen in DataCenter; each searchFile call replaces it with the
        // device being searched.
        mDevId = DataCenter.Instance().strOptDevID;
        mList = new ArrayList<H264_DVR_FILE_DATA>();
        mSearchFile = new SearchRecordFile();
        mSearchFile.setSort(true);
        mSearchFile.setOnSearchResultListener(new SearchFile.OnSearchResultListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void searchResult(Object object)
            {
                // The list is cleared before copying, so each result replaces the previous search
                // rather than adding to it.
                mList.clear();
                mList.addAll((List<H264_DVR_FILE_DATA>) object);

                if (mIsSupportLive)
                {
                    // The null entry stands for live playback; every loop over mList skips it.
                    mList.add(null);
                }
                if (l != null)
                {
                    l.searchResult(object);
                }
                LoadingDialog.getInstance(mActivity).dismiss();
            }

            @Override
            public void searchError(Message msg, MsgContent msgContent)
            {
                // On error the list is left empty, so later seeks find no file.
                mList.clear();
                if (l != null)
                {
                    l.searchError(msg, msgContent);
                }
                LoadingDialog.getInstance(mActivity).dismiss();
            }
        });
    }

    /** 搜索录像文件列表 */
    public void searchFile(String devid, Date date, int num, int stream)
    {
        mDevId = devid;
        LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Searching"));
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        // File type 0 searches without the type mask that the other searchFile builds.
        info.st_1_nFileType = 0;
        info.st_6_StreamType = stream;
        // num is the time type: 0 searches the whole day, and any other value ends the search at
        // the time of day carried by date. The channel is always 0.
        initSearchInfo(info, date, 0, num);
        mSearchFile.searchFile(devid, info);
    }

    /** 搜索录像文件列表,根据录像类型 */
    public void searchFile(String devid, Date date, int num, int stream, int... type)
    {
        mDevId = devid;
        LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Searching"));

        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO(); 

        int mask = 0;
        for (int el : type)
        {
            // One bit per requested type: types 1 and 3 give 0b1010 = 10. A value above 31 is
            // already a mask (67108863: every type).
            mask |= el > 31 ? el : 1 << el;
        }
        
        info.SetFileTypes(1, mask);
        
        info.st_6_StreamType = stream;
        initSearchInfo(info, date, 0, num);
        mSearchFile.searchFile(devid, info);
    }

    /** 搜索录像初始化 */
    private void initSearchInfo(H264_DVR_FINDINFO info, Date date, int channel, int timeType)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        info.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1.
        info.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
        info.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        info.st_2_startTime.st_3_dwHour = 0;
        info.st_2_startTime.st_4_dwMinute = 0;
        info.st_2_startTime.st_5_dwSecond = 0;
        info.st_3_endTime.st_0_dwYear = calendar.get(Calendar.YEAR);
        info.st_3_endTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
        info.st_3_endTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        // For a date at 14:30:05 with timeType 1, the range is 00:00:00 to 14:30:05; with timeType
        // 0 it is 00:00:00 to 23:59:59.
        if (timeType == 0)
        {
            info.st_3_endTime.st_3_dwHour = 23;
            info.st_3_endTime.st_4_dwMinute = 59;
            info.st_3_endTime.st_5_dwSecond = 59;
        }
        else
        {
            info.st_3_endTime.st_3_dwHour = calendar.get(Calendar.HOUR_OF_DAY);
            info.st_3_endTime.st_4_dwMinute = calendar.get(Calendar.MINUTE);
            info.st_3_endTime.st_5_dwSecond = calendar.get(Calendar.SECOND);
        }
        info.st_0_nChannelN0 = channel;
    }

    /** 查找录像位置 */
    public int seekFilePosition(String[] timestamp)
    {
        String hour = timestamp[0];
        String minute = timestamp[1];
        // Only the first two characters of the seconds field are used, so that field needs at
        // least two characters.
        String second = timestamp[2].substring(0, 2);

        long times = TimeUtils.getLongTimes(hour, minute, second);
        return seekFilePosition(times);
    }

    /** 查找录像位置 */
    public int seekFilePosition(long times)
    {
        int firstSide = 0;
        // The cached file is reused only while it still contains the time and its stored index is
        // inside the list; otherwise the list is scanned again.
        if (mCurData == null || !mCurData.isContain(times) || mList == null
                || (mCurData.seekPosition >= mList.size()))
        {
            int position = 0;
            for (H264_DVR_FILE_DATA data : mList)
            {
                if (data == null) continue;
                // contrast gives 0 when the time lies inside a file. Otherwise the sign seen at
                // the first non-null file is kept. A later file with the opposite sign (product
                // -1) marks where the time passed into a gap between files, so that file is
                // chosen.
                if (data.contrast(times) == 0)
                {
                    mCurData = data;
                    mCurData.seekPosition = position;
                    break;
                }
                else if (firstSide == 0)
                {
                    firstSide = data.contrast(times);
                }
                else if (firstSide != 0 && (firstSide * data.contrast(times) == -1))
                {
                    mCurData = data;
                    mCurData.seekPosition = position;
                    break;
                }
                position++;
            }
            // position counts only non-null entries, so when nothing matches it ends at that
            // count. With the live null at the end, that count is the null's index and is
            // returned. Without it, the count equals size, and the cached index, or 0, is returned
            // instead.
            return position >= mList.size() ? (mCurData != null ? mCurData.seekPosition : 0) : position;
        }

        return mCurData.seekPosition;
    }

    /** 判断当前回放位置，是否正确 */
    public boolean isEffectiveTimes(long times)
    {
        // Uses the same test as seekFilePosition but leaves mCurData alone. It is true when the
        // time lies inside a file or between two files whose contrast signs differ.
        int firstSide = 0;
        for (H264_DVR_FILE_DATA data : mList)
        {
            if (data == null) continue;
            if (data.contrast(times) == 0)
            {
                return true;
            }
            else if (firstSide == 0)
            {
                firstSide = data.contrast(times);
            }
            else if (firstSide != 0 && (firstSide * data.contrast(times) == -1))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 停止搜索文件
     * 
     * @param devid
     *            设备序列号
     */
    public void stopSearchFile(String devid)
    {
        mSearchFile.stopSearchFile(devid);
    }

    /**
     * 设置是否解析缩略图
     * 
     * @param flag
     *            true 是 false 否
     */
    public void setSupportThumb(boolean flag)
    {
        mSearchFile.setThumb(flag);
    }

    /** 下载 */
    public void popDownloadData(int channel, H264_DVR_FILE_DATA data)
    {
        DownloadInfo<H264_DVR_FILE_DATA> info = null;
        // The local name depends on the device id and the file data, so a given file maps to the
        // same path each time.
        String path = MyApplication.PATH_VIDEO + File.separator + DataUtils.getDownloadFileNameByData(mDevId, data ,0, false);
        // An existing file is listed as finished (state 3, progress 100). If seachPosition already
        // finds that path, nothing is added.
        if (FileUtils.isFileExists(path) > 0)
        {
            if (DownloadTaskActivity.seachPosition(path) != -1)
            {
                return;
            }
            data.downloadStatus = 3;
            info = new DownloadInfo<H264_DVR_FILE_DATA>(channel, mDevId, data);
            info.setDownloadState(3);
            info.setFileName(path);
            info.setProgress(100);
        }
        else
        {
            int position = DownloadTaskActivity.seachPosition(path);
            if (position != -1)
            {
                // An old entry for a path with no file is dropped, so the new pending entry added
                // below does not sit beside it.
                DataCenter.Instance().mDownloadList.remove(position);
            }
            data.downloadStatus = -1;
            info = new DownloadInfo<H264_DVR_FILE_DATA>(channel, mDevId, data);

            info.setFileName(path);
            Intent intent = new Intent(mActivity, VideoDownLoadService.class);
            // The service receives the DownloadInfo through the download_info extra.
            intent.putExtra("download_info", info);
            mActivity.startService(intent);
        }
        DataCenter.Instance().mDownloadList.add(info);
    }

    @Deprecated
    public void removeVideoData(int flag)
    {
        // Flag 1 removes entries whose file type text equals the translated record_regular string,
        // and flag 2 removes every other type. Other values change nothing, and null entries stay.
        // Walking from the end keeps the indexes of unvisited entries valid after a removal.
        if (flag == 1)
        {
            for (int i = mList.size() - 1; i >= 0; i--)
            {
                H264_DVR_FILE_DATA data = mList.get(i);
                if (data == null) continue;
                String type = FileDataUtils.getStrFileType(mActivity, G.ToString(data.st_2_fileName));
                if (type.equals(FunSDK.TS("record_regular")))
                {
                    mList.remove(data);
                }
            }
        }
        else if (flag == 2)
        {
            for (int i = mList.size() - 1; i >= 0; i--)
            {
                H264_DVR_FILE_DATA data = mList.get(i);
                if (data == null) continue;
                String type = FileDataUtils.getStrFileType(mActivity, G.ToString(data.st_2_fileName));
                if (!type.equals(FunSDK.TS("record_regular")))
                {
                    mList.remove(data);
                }
            }
        }
    }

}
