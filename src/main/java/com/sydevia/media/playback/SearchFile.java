/*
 * Runs device recording-file searches through FunSDK and delivers sorted results to a listener.
 * The constructor registers this object with FunSDK for a user id, and searchFile sends the
 * request. The result arrives as message 5101 in OnFunSDKResult, which decodes the file structs
 * into mDataList, sorts them by begin time and calls the listener. onDestroy drops the listener
 * and unregisters the user id.
 */
package com.sydevia.media.playback;

import android.os.Message;
import android.util.Log;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SearchFile implements IFunSDKResult {

	public static final String TAG = "SearchFile";

	private boolean mIsSort = false; // 是否升序排序
	private boolean mIsThumb = false; // 是否搜索缩略图
	private int mUerId;
	private List<H264_DVR_FILE_DATA> mDataList;

	public SearchFile() {
		mDataList = new ArrayList<>();
		mUerId = FunSDK.RegUser(this);
	}

	/**
	 * 排序方式
	 * 
	 * @param bSort
	 *            true：升序 ||false:降序
	 */
	public void setSort(boolean bSort) {
		mIsSort = bSort;
	}

	public boolean isSort() {
		return mIsSort;
	}

	/**
	 * 是否搜索图片
	 * 
	 * @param bThumb
	 *            true：搜索图片||false：不搜索图片
	 */
	public void setThumb(boolean bThumb) {
		mIsThumb = bThumb;
	}

	public boolean isThumbnail() {
		return mIsThumb;
	}

	/**
	 * 搜索文件
	 * 
	 * @param devMac
	 *            设备ID
	 * @param findInfo
	 *            文件信息
	 */
	public void searchFile(int userid, String devMac, H264_DVR_FINDINFO findInfo) {
		// Uses the caller's user id, so the result goes to that receiver rather than this object's
		// handler, and no thumbnail search is stopped.
		FunSDK.DevFindFile(userid, devMac, G.ObjToBytes(findInfo), 2000, 10000, 0);
	}

	/**
	 * 搜索文件
	 * 
	 * @param devMac
	 *            设备ID
	 * @param findInfo
	 *            文件信息
	 */
	public void searchFile(String devMac, H264_DVR_FINDINFO findInfo) {
		// Skipped when registration gave user id 0; any running thumbnail search is stopped first.
		if (mUerId != 0) {
			stopDevSearchPic(devMac);
			FunSDK.DevFindFile(mUerId, devMac, G.ObjToBytes(findInfo), 2000, 10000, 0);
		}
	}

	/**
	 * 停止搜索文件
	 * 
	 * @param devMac
	 *            设备ID
	 */
	public void stopSearchFile(String devMac) {
		stopDevSearchPic(devMac);
	}

	/**
	 * 停止搜索图片
	 * 
	 * @param devMac
	 *            设备ID
	 */
	public void stopDevSearchPic(String devMac) {
		// Only a thumbnail-enabled search has a picture search to stop.
		if (mIsThumb) {
			FunSDK.StopDevSearchPic(mUerId, devMac, 0);
		}
	}

	/**
	 * Returns the live list, which is cleared and refilled on each successful result.
	 */
	public List<H264_DVR_FILE_DATA> getSearchFileList() {
		return mDataList;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		// 设备搜索
		case 5101:
			if (msg.arg1 >= 0) {
				// On success arg1 is the file count and pData holds that many structs; on failure
				// the previous list stays.
				mDataList.clear();
				H264_DVR_FILE_DATA[] datas = new H264_DVR_FILE_DATA[msg.arg1];
				for (int i = 0; i < datas.length; i++)
					datas[i] = new H264_DVR_FILE_DATA();
				G.BytesToObj(datas, ex.pData);

				for (int i = 0; i < datas.length; i++) {
					Log.e(TAG, datas[i].toString());
					mDataList.add(datas[i]);
				}
				if (!mDataList.isEmpty()) {
					// Sorted by begin time, ascending when mIsSort is set and descending
					// otherwise, which is the default.
					Collections.sort(mDataList, new Comparator<H264_DVR_FILE_DATA>() {
						@Override
						public int compare(H264_DVR_FILE_DATA arg0, H264_DVR_FILE_DATA arg1) {
							return mIsSort
									? arg0.st_3_beginTime.getTime(0).compareTo(arg1.st_3_beginTime.getTime(0))
									: arg1.st_3_beginTime.getTime(0)
											.compareTo(arg0.st_3_beginTime.getTime(0));
						}
					});
				}

				if (mSearchResultLs != null) {
					mSearchResultLs.searchResult(mDataList);
				}
			} else {
				if (mSearchResultLs != null) {
					mSearchResultLs.searchError(msg, ex);
				}
			}
			break;

		default:
			break;
		}
		return 0;
	}

	protected OnSearchResultListener mSearchResultLs;

	/**
	 * 设置本地录像/服务器录像文件搜索监听
	 * 
	 * @param ls
	 *            本地录像/服务器录像文件搜索监听器
	 */
	public void setOnSearchResultListener(OnSearchResultListener ls) {
		mSearchResultLs = ls;
	}
	/**
	 * Call when done: the listener is cleared so no more results reach it, and the SDK
	 * registration is released.
	 */
	public void onDestroy() {
		mSearchResultLs = null;
		FunSDK.UnRegUser(mUerId);
	}

	public interface OnSearchResultListener {
		public void searchResult(Object data);

		public void searchError(Message msg, MsgContent ex);
	}

	public interface OnExSearchResultListener extends OnSearchResultListener {
		public void searchExInfo(String exInfo);
	}
}
