/*
 * Plays one day of a device's cloud recordings and builds that day's record timeline.
 * searchFileByTime asks the cloud directory for the whole day. The base class's search-result
 * handler then passes the returned JSON to getRecordTimes, which parses it into cloudMediaFiles
 * and marks each file into 720 two-minute slots. seekToTime opens the cloud stream on its first
 * call and only seeks after that.
 */
package com.sydevia.media.playback;

import android.content.Context;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.bean.cloudmedia.CloudMediaFileInfoBean;
import com.lib.sdk.bean.cloudmedia.CloudMediaFilesBean;
import com.ui.media.PlayVideoWnd;
import com.sydevia.xinterface.VideoBufferEndListener;

import java.util.Calendar;

public class CloudRecordPlayer extends RecordPlayer<RecordPlayerAttribute<SearchRecordFile>> {

	/**
	 * Day bounds of the last searchFileByTime request, as SDK time values.
	 */
	int t_begin ;
	int t_end ;
	public CloudMediaFilesBean cloudMediaFiles;
	public CloudRecordPlayer(Context context, int nViewCount, ViewGroup layout,CloudMediaFilesBean cloudMediaFiles, String devId) {
		super(context, nViewCount, layout, new RecordPlayerAttribute<SearchRecordFile>(new SearchRecordFile(), devId));

		this.cloudMediaFiles = cloudMediaFiles;
		setStreamType(2, 0);


	}

	@Override
	public int seekToTime(int nTimes, int absTime) {

		// With no handle yet, the stream is opened at absTime and runs to 23:59:59 of the searched
		// day; Calendar.MONTH is zero-based, hence the +1. Later calls only seek the open stream.
		if (mPlayerAttribute.lPlayHandle == 0) {
			Calendar calendar = cloudMediaFiles.searchCalendar;
			int[] time = new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59};
			int endTimes = FunSDK.ToTimeType(time);
			mPlayerAttribute.lPlayHandle = FunSDK.MediaCloudRecordPlay(mPlayerAttribute._userId,mPlayerAttribute.devId
					, mPlayerAttribute.nChnnel, mPlayerAttribute.nStreamType==0?"Main":"Sub", absTime,endTimes, mVideo.GetView(0),0);
			FunSDK.MediaSetSound(mPlayerAttribute.lPlayHandle, mPlayerAttribute.bSound ? 100 : 0, 0);
			
		}
        else {
			FunSDK.MediaSeekToTime(mPlayerAttribute.lPlayHandle, 0, absTime, 0);
		}
		return 0;
	}

	@Override
	public int searchFile() {
		return 0;
	}

	@Override
	public int searchFileByTime(int[] time) {

		// Only the first three entries of time are used, and the query spans that date from 0:0:0
		// to 23:59:59.
		int[] begin = new int[] { time[0], time[1], time[2], 0, 0, 0 };
		int[] end = new int[] { time[0], time[1], time[2], 23, 59, 59 };
		t_begin = FunSDK.ToTimeType(begin);
		t_end = FunSDK.ToTimeType(end);
		return CloudDirectory.SearchMediaByTime(mPlayerAttribute._userId,mPlayerAttribute.devId,mPlayerAttribute.nChnnel,"", t_begin, t_end,0);
	}

	@Override
	public byte[] getRecordTimes(int arg1, byte[] pData, String dataJson, int chnNum) {
		byte[] pRet = null;
		if (cloudMediaFiles != null) {
			boolean ret = cloudMediaFiles.parseJson(dataJson);
			if (ret && cloudMediaFiles.fileNum > 0) {
				// 720 slots of 120 seconds cover 86400 seconds, one day; in each byte 0x01 marks
				// the slot's first minute and 0x10 its second.
				pRet = new byte[120 * 6];

				for (CloudMediaFileInfoBean info : cloudMediaFiles.fileList) {
					long t = info.getFileTimeLong();
					long startTimes = info.getStartTimes();
					// Saturates instead of overflowing when start plus length would pass
					// Long.MAX_VALUE.
					long endTimes = (t > 0 && startTimes > Long.MAX_VALUE - t) ? Long.MAX_VALUE : startTimes + t;
					// Nothing past the end of the day is marked.
					long limit = Math.min(endTimes, (long) pRet.length * 120);
					long first = startTimes;
					if (first < 0) {
						// Raises a negative start by whole slots until it is non-negative, keeping
						// its offset in the slot: -50 becomes 70.
						first += ((-(first + 1)) / 120 + 1) * 120;
					}
					// After the first pass, i jumps to the next slot boundary. Example: start 150
					// and length 200 give end 350; slot 1 gets 0x11 (offset 30), and slot 2 is the
					// last, with offset 0 and 110 seconds inside, so it gets 0x01 and 0x10.
					for (long i = first; i < limit; i = (i / 120 + 1) * 120) {
						int index = (int) (i / 120);
						// In the file's last slot, a start offset under 60 marks the first half and
						// an end offset over 60 marks the second half.
						if (index * 120L + 120 >= endTimes) {
							if (i % 120 < 60) {
								pRet[index] |=  0x01;
							}
							if (endTimes - index * 120L > 60) {
								pRet[index] |=  0x10;
							}
						} else {
							// Only the file's first slot can start mid-slot, and a start in its
							// second minute marks only that half.
							if (i == startTimes) {
								if (i % 120 < 60) {
									pRet[index] |=  0x11;

								} else {
									pRet[index] |=  0x10;
								}
							} else {
								pRet[index] |=  0x11;
							}

						}

						System.out.println("times:" + info.toString() + "index:" + index + " " + pRet[index]);

					}
				}
			}

		}
		return pRet;
	}
	@Override
	public void onSendMsg(int msg) {

	}

	@Override
	public void onPlayerError(PlayVideoWnd playVideoWnd, int error) {

	}

	public long getStartTimes() {
		if (cloudMediaFiles != null) {
			if (cloudMediaFiles.fileNum > 0) {
				return cloudMediaFiles.fileList.get(0).getStartTimes();
			}
			return 0;
		}
		return 0;
	}


	/**
	 * End time of the last parsed file, or 0 when the list is empty or unset.
	 */
	public long getEndTimes(){

		if (cloudMediaFiles != null) {
			if (cloudMediaFiles.fileNum > 0) {
				return cloudMediaFiles.fileList.get(cloudMediaFiles.fileList.size()-1).getEndTimes();
			}
			return 0;
		}
		return 0;
	}
	public CloudMediaFilesBean getCloudMediaFiles() {
		return cloudMediaFiles;
	}

	public void setVideoBufferEndListener(VideoBufferEndListener BufferEndListener) {
		mBufferEndListener = BufferEndListener;
	}
}
