/*
 * Base for recorded-video players: it stores the attribute set, registers with FunSDK for
 * callbacks, creates the player, then routes SDK results by message id. Search results go through
 * the subclass's getRecordTimes, are grouped into five-byte blocks for the listener and are fed
 * byte by byte to the attribute's search helper. Start-play results show errors or apply a pending
 * pause, and progress strings and play-end go to their listeners. Every message is passed on to
 * the superclass handler afterwards.
 */
package com.sydevia.media.playback;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.sydevia.media.XMMediaPlayer;
import com.sydevia.utils.FishEyeParamsCache;
import com.sydevia.xinterface.OnPlayInfoListener;
import com.sydevia.xinterface.VideoPlayEndListener;

public abstract class RecordPlayer<T extends RecordPlayerAttribute<SearchRecordFile>>
		extends XMMediaPlayer<RecordPlayerAttribute<SearchRecordFile>> {
	private OnPlayInfoListener mRecordPlayerLs;
	private boolean mHasRecords = false;
	protected VideoPlayEndListener playEndListener;

	public RecordPlayer(Context context, int nViewCount, ViewGroup layout, T t) {
		super(context, nViewCount, layout);
		// Must be set before initData, which writes the user id and device id into it.
		mPlayerAttribute = t;
		initData();
	}

	private void initData() {
		mPlayerAttribute._userId = FunSDK.RegUser(this);
		if (mPlayerAttribute.devId == null) {
			mPlayerAttribute.devId = DataCenter.Instance().strOptDevID;
		}
		createPlayer(mPlayerAttribute);
	
	}

	public abstract int searchFile();

	public abstract int searchFileByTime(int[] time);

	protected SearchFile.OnSearchResultListener mSearchResultLs;

	/**
	 * 设置本地录像/服务器录像文件搜索监听
	 * 
	 * @param ls
	 *            本地录像/服务器录像文件搜索监听器
	 */
	public void setOnSearchResultListener(SearchFile.OnSearchResultListener ls) {
		mSearchResultLs = ls;
	}


	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		// 搜索录像
		case 5102:
		case 5131:
		case 6200:
		case 6203:
			// Reset on every search result and set again only if some slot's record type comes
			// back non-negative.
			mHasRecords = false;
			if (msg.arg1 < 0) {
				if (mSearchResultLs != null) {
					mSearchResultLs.searchError(msg, ex);
				}
			} else {
				byte[] pRet = getRecordTimes(msg.arg2, ex.pData, ex.str, 1);
				if (pRet != null) {
					// Reads five bytes per step, so the timeline length should be a multiple of
					// five and at most 720; a 720-byte day fills all 144 blocks.
					char[][] datas = new char[24 * 6][];
					char[] data = null;
					for (int i = 0, k = 0; i < pRet.length; k++) {
						data = new char[] { (char) pRet[i], (char) pRet[i + 1], (char) pRet[i + 2], (char) pRet[i + 3],
								(char) pRet[i + 4] };
						datas[k] = data;
						i += 5;
					}

					for (int i = 0; i < pRet.length; i++) {
						int ret = mPlayerAttribute.mSearchFile.showRecordType(i, pRet[i]);
						if (!mHasRecords && ret >= 0) {
							mHasRecords = true;
						}
					}

					if (mSearchResultLs != null) {
						// Extended listeners also get the raw result string, or null when no slot
						// had records.
						if (mSearchResultLs instanceof SearchFile.OnExSearchResultListener) {
							((SearchFile.OnExSearchResultListener) mSearchResultLs).searchExInfo(mHasRecords ? ex.str : null);
						}

						mSearchResultLs.searchResult(mHasRecords ? datas : null);
					}
				} else {
					if (mSearchResultLs != null) {
						mSearchResultLs.searchResult(null);
					}
				}
			}
			break;
		// 播放
		case 5501:
		case 5511:
			System.out.println("EUIMSG.START_PLAY: id= " + msg.what + " result:" + msg.arg1 +"pause:"+
                    mPlayerAttribute.nPause);
			// A failure with an open handle shows the error and stops playback; otherwise, when
			// nPause is 1, the stream is paused and the flag and view state are reset.
			if (msg.arg1 < 0 && mPlayerAttribute.lPlayHandle != 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
				stop(0);
			} else {
				if (mPlayerAttribute.nPause == 1) {
					FunSDK.MediaPause(mPlayerAttribute.lPlayHandle, 0, 0);
					mPlayerAttribute.nPause = 0;
					mVideo.setState(0,0);
				}
			}
			break;
		case 5508:
			// ex.str is split at spaces, then its first part at '-' and its second at ':'; the
			// parts reach the listener only while view 0 reports state 0.
			String[] args = ex.str.split(" ");
			if (args != null && args.length >= 2) {
				if (getPlayState(0) == 0) {
					String[] days = args[0].split("-");
					String[] times = args[1].split(":");
					if (mRecordPlayerLs != null) {
						mRecordPlayerLs.onPlayInfo(days, times);
					}
				}
			}
			break;
			//播放完成
			case 5509:
					if(playEndListener != null) {
						playEndListener.onPlayEnd();
					}
				break;
			default:
				break;
		}
		return super.OnFunSDKResult(msg, ex);
	}

	public abstract byte[] getRecordTimes(int arg1, byte[] pData, String dataJson, int chnNum);

	public abstract int seekToTime(int nTimes, int absTime);

	public void setOnPlayInfoListener(OnPlayInfoListener ls) {
		mRecordPlayerLs = ls;
	}


	/**
	 * 切换surfaceView
	 */
	public void switchSurfaceView(String devMac){

		// Fisheye settings cached for this device are applied when present; otherwise nothing
		// changes.
		SDK_FishEyeFrame fishParm = FishEyeParamsCache.getInstance().getFishFrame(devMac);

		if (fishParm != null){
			detectPrivateFrameData(fishParm);
		}
	}

	public void setPlaySpeed(int nSpeed){
		// Ignored, and the speed is not stored, when no stream is open.
		if(0!=mPlayerAttribute.lPlayHandle){
			mPlayerAttribute.mSpeed = nSpeed;
			FunSDK.MediaSetPlaySpeed(mPlayerAttribute.lPlayHandle, mPlayerAttribute.mSpeed, 0);
		}
	}

	public int getPlaySpeed(){
		return mPlayerAttribute.mSpeed;
	}


	public void setPlayEndListener(VideoPlayEndListener playListener){
		this.playEndListener = playListener;}

}
