package com.sydevia.media.playback;

import android.content.Context;
import android.view.ViewGroup;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.H264_DVR_TIME;
import com.sydevia.xinterface.VideoBufferEndListener;
import com.ui.media.PlayVideoWnd;

import java.util.Calendar;

/**
 * Plays the recordings of a device's card by time: searchFileByTime gives the day's table of
 * recorded slots (5102), seekToTime starts playing the day at a time of it or moves the running
 * playback there.
 */
public class DevRecordPlayer extends RecordPlayer<RecordPlayerAttribute<SearchRecordFile>> {

	/** Record types are given as type numbers (below 32) or, above, as a ready type mask. */
	private static final int MAX_TYPE = 31;

	private final H264_DVR_FINDINFO mFindInfo;

	public DevRecordPlayer(Context context, int nViewCount, ViewGroup layout, H264_DVR_FINDINFO info, String devId) {
		super(context, nViewCount, layout, new RecordPlayerAttribute<SearchRecordFile>(new SearchRecordFile(), devId));
		mFindInfo = info;
	}

	/** The file list of the search day, reported by the search file's own listener. */
	@Override
	public int searchFile() {
		mPlayerAttribute.mSearchFile.searchFile(mPlayerAttribute.devId, mFindInfo);
		return 0;
	}

	/** time: year, month (1-12), day; every kind of recording. */
	@Override
	public int searchFileByTime(int[] time) {
		mFindInfo.SetFileTypes(H264_DVR_FINDINFO.FILE_TYPE_ALL_VIDEO, 0);
		return searchDay(time);
	}

	/** As searchFileByTime, only the recordings of the record types given. */
	public int searchFileByTime(int[] time, int[] types) {
		int mask = 0;
		for (int type : types) {
			mask |= type > MAX_TYPE ? type : 1 << type;
		}
		mFindInfo.SetFileTypes(H264_DVR_FINDINFO.FILE_TYPE_VIDEO_BY_MASK, mask);
		return searchDay(time);
	}

	private int searchDay(int[] time) {
		setTime(mFindInfo.st_2_startTime, time[0], time[1], time[2], 0, 0, 0);
		setTime(mFindInfo.st_3_endTime, time[0], time[1], time[2], 23, 59, 59);
		return FunSDK.DevFindFileByTime(mPlayerAttribute._userId, mPlayerAttribute.devId,
				G.ObjToBytes(mFindInfo), 10000, 0);
	}

	@Override
	public byte[] getRecordTimes(int arg1, byte[] pData, String dataJson, int chnNum) {
		return pData;
	}

	/**
	 * nTimes: seconds after midnight of the searched day; absTime: the same as FunSDK time. The
	 * first seek opens the whole day of absTime for playback, every seek then moves to absTime.
	 */
	@Override
	public int seekToTime(int nTimes, int absTime) {
		if (mPlayerAttribute.lPlayHandle == 0) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(absTime * 1000L);
			H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
			info.st_0_nChannelN0 = mFindInfo.st_0_nChannelN0;
			info.st_6_StreamType = mFindInfo.st_6_StreamType;
			info.SetFileTypes(mFindInfo.st_1_nFileType, mFindInfo.st_5_nTypeMask);
			setTime(info.st_2_startTime, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			setTime(info.st_3_endTime, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
			mPlayerAttribute.lPlayHandle = FunSDK.MediaNetRecordPlayByTime(mPlayerAttribute._userId,
					mPlayerAttribute.devId, G.ObjToBytes(info), mVideo.GetView(0), 0);
			FunSDK.MediaSetSound(mPlayerAttribute.lPlayHandle, mPlayerAttribute.bSound ? 100 : 0, 0);
			start(0);
		}
		FunSDK.MediaSeekToTime(mPlayerAttribute.lPlayHandle, 0, absTime, 0);
		return 0;
	}

	private static void setTime(H264_DVR_TIME t, int year, int month, int day, int hour, int minute, int second) {
		t.st_0_dwYear = year;
		t.st_1_dwMonth = month;
		t.st_2_dwDay = day;
		t.st_3_dwHour = hour;
		t.st_4_dwMinute = minute;
		t.st_5_dwSecond = second;
	}

	public void setVideoBufferEndListener(VideoBufferEndListener bufferEndListener) {
		mBufferEndListener = bufferEndListener;
	}

	@Override
	public void onSendMsg(int msg) {
	}

	@Override
	public void onPlayerError(PlayVideoWnd playVideoWnd, int error) {
	}
}
