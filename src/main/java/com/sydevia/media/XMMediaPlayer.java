/*
 * Plays one device video stream through a FunSDK media handle bound to a single-window
 * VideoWndCtrl, with one PlayerAttribute in window 0. Callers must call createPlayer before the
 * per-channel methods, because each of them reads that attribute back with GetObject and returns
 * early when it is null. SDK callbacks reach OnFunSDKResult, which matches the sender handle to a
 * window and turns each message into a window state change, a listener call or a file report.
 * Recording runs a one-thread scheduler whose ticks count seconds and post them through a Handler.
 * Fisheye frames are parsed, cached and persisted, and may rebuild the play view and pick a motion
 * sensor for it.
 */
package com.sydevia.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.TimeUtils;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.media.FishEyeParams;
import com.ui.media.FishEyeVidType;
import com.ui.media.IClickVideoWindow;
import com.ui.media.PlayVideoWnd;
import com.ui.media.PlayerAttribute;
import com.ui.media.VideoWndCtrl;
import com.vatics.dewarp.GL2JNIView;
import com.xm.csee.R;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.media.playback.RecordPlayer;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.FishEyeParamsCache;
import com.sydevia.utils.MediaUtils;
import com.sydevia.utils.SpecialFunction;
import com.sydevia.xinterface.OnMediaSaveListener;
import com.sydevia.xinterface.OnPlayStateListener;
import com.sydevia.xinterface.OnRecordTimeListener;
import com.sydevia.xinterface.OnUpdateSurfaceViewListener;
import com.sydevia.xinterface.OnUserFrameListener;
import com.sydevia.xinterface.VideoBufferEndListener;
import com.sydevia.xinterface.VideoPlayInfoListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Base player for the subclasses; updateState tells RecordPlayer and MonitorPlayer apart when it
 * reports states. T is the attribute type that createPlayer stores and the interface getters read.
 */
public abstract class XMMediaPlayer<T extends PlayerAttribute> implements IClickVideoWindow, IFunSDKResult,
		PwdErrorManager.OnRepeatSendMsgListener, PlayVideoWnd.OnPlayerErrorListener, PlayerAttribute.IPlayerAttribute {
	/**
	 * 监控播放
	 */
	public static final int MONITOR_PLAY = 0;
	/**
	 * 设备录像回放
	 */
	public static final int DEV_RECORD_PLAY = 1;
	/**
	 * 云录像回放
	 */
	public static final int CLOUD_RECORD_PLAY = 2;

	/**
	 * Number of windows getIndex scans; it starts at 1 to match the single window both
	 * constructors build, and no code in this class reassigns it.
	 */
	private int mChnCount = 1;
	protected VideoWndCtrl mVideo;
	protected T mPlayerAttribute;
	private Context mContext;
	/**
	 * Scheduler that drives CutCountdown while recording; it is replaced or shut down only while
	 * mRecordLock is held.
	 */
	private ScheduledExecutorService mCutService;
	private int mCutTotalTimes = 0;
	/**
	 * Seconds counted since the last startRecord; CutCountdown increments it on the scheduler
	 * thread, and mHandler reads it on its own thread.
	 */
	private int mCurTimeCount = 0;
	/**
	 * One-byte array used only as a monitor, so that startRecord, stopRecord and stop cannot swap
	 * or shut down the scheduler at the same time.
	 */
	private byte[] mRecordLock = new byte[1];
	private CutCountdown mCutCountdown;
	private String path = "";
	private OnRecordTimeListener mRecordTimeLs;
	private OnPlayStateListener mPlayStateLs;

	//设备传感器
	private SensorManager mSensorManager;
	private Sensor mSensor;
	protected OnUpdateSurfaceViewListener surfaceViewListener;
	private int tag;
	private FileUpdate mFileUpdate;
	/**
	 * Defaults to true, so every fisheye frame that arrives can reconfigure the view through
	 * detectPrivateFrameData.
	 */
	private boolean isNeedCorrectFishEye = true;

	/**
	 * Makes the password dialog for a 5501 error with code -11301 appear at most once per start or
	 * restart, which both reset it.
	 */
	private boolean mHasShowErrorDialog = false;

	protected OnMediaSaveListener mMediaSaveListener;
	protected VideoBufferEndListener mBufferEndListener;
	protected VideoPlayInfoListener mPlayInfoListener;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the player, so onTime
	 * runs on that thread. The message carries no data: the listener gets mCurTimeCount as it
	 * stands when the message is handled.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(mRecordTimeLs != null){
				mRecordTimeLs.onTime(mCurTimeCount);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds exactly one window whatever nViewCount is, and adds it to no layout; setSurface or
	 * reSetSurface has to place it.
	 */
	public XMMediaPlayer(Context context, int nViewCount) {
		mContext = context;
		// 只新建1个控件
		mVideo = new VideoWndCtrl(mContext, 1, this, this);
		mFileUpdate = FileUpdate.getInstance();
	}

	public XMMediaPlayer(Context context, int nViewCount, ViewGroup layout) {
		mContext = context;
		// 只新建1个控件
		mVideo = new VideoWndCtrl(mContext, 1, this, this);
		mFileUpdate = FileUpdate.getInstance();
		// Inserts the window at index 0 of the layout, filling the parent in both dimensions.
		layout.addView(mVideo, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds the window only when the layout has no children; otherwise it logs that the window is
	 * already bound and changes nothing. Adding a view that already has a parent throws in
	 * Android, which is why reSetSurface detaches it first.
	 */
	public void setSurface(ViewGroup layout) {
		if (layout.getChildCount() == 0) {
			layout.addView(mVideo, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			Log.e("XMMediaPlayer", "窗口已经绑定");
		}
	}

	/**
	 * Marks the attribute paused (nPause = 1), so a first pause() toggle takes the resume branch.
	 * It then binds the attribute to window 0, selects that window and sets state 4, the value
	 * getPlayState also returns when there is no handle.
	 */
	public void createPlayer(T player) {
		mPlayerAttribute = player;
		mPlayerAttribute.nPause = 1;
		mVideo.SetObject(0, mPlayerAttribute);
		mVideo.setSelect(0);
		mVideo.SetWndType(1);
		setPlayState(0, 4);

	}

	public void showWnd() {
		mVideo.showView(0);
	}

	public void hideWnd() {
		mVideo.hideView(0);
	}

	/**
	 * Only sets window state 7 and clears the dialog guard. The listener hears of the change
	 * through setPlayState; no media call is made here.
	 */
	public void start(int chn) {
		setPlayState(chn, 7);
		mHasShowErrorDialog=false;
	}

	/**
	 * Sets state 11, the same state OnFunSDKResult sets for a 5501 failure that isError does not
	 * list.
	 */
	public void restart(int chn) {
		setPlayState(chn, 11);
		mHasShowErrorDialog=false;
	}

	/**
	 * 停止或者开始
	 * @param chn 通道
	 */
	public void pause(int chn) {
		// Toggles on nPause. A value of 1 resumes the stream (MediaPause with 0) and sets state 0;
		// any other value pauses it (MediaPause with 1) and sets state 1.
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null || info.lPlayHandle == 0) {
			return;
		}

		if (info.nPause != 1) {
			FunSDK.MediaPause(info.lPlayHandle, 1, 0);
			info.nPause = 1;
			setPlayState(chn, 1);
		} else {
			FunSDK.MediaPause(info.lPlayHandle, 0, 0);
			info.nPause = 0;
			setPlayState(chn, 0);
		}
		// Runs on both branches, so resuming also ends a recording; stopRecord returns at once
		// when nothing is being recorded.
		stopRecord(chn);

	}

	/**
	 * 暂停
	 */
	public void videoPause(int channel){
		// One-way pause. If the stream is already paused no media call is made, but any recording
		// is still stopped.
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(channel);
		if (info == null || info.lPlayHandle == 0) {
			return;
		}

		if (info.nPause != 1) {
			FunSDK.MediaPause(info.lPlayHandle, 1, 0);
			info.nPause = 1;
			setPlayState(channel, 1);
		}

		stopRecord(channel);
	}

	/**
	 * 开始
	 * @param chn 通道
	 */
	public void videoResume(int chn){
		// Resumes without checking nPause, so it sends MediaPause with 0 even to a running stream;
		// setPlayState suppresses the repeated state report.
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null || info.lPlayHandle == 0) {
			return;
		}

		FunSDK.MediaPause(info.lPlayHandle, 0, 0);
		info.nPause = 0;
		setPlayState(chn, 0);
	}


	public void stop(int chn) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null) {
			return;
		}

		// Only a live handle needs teardown: report the file being recorded, stop the countdown,
		// stop the media and zero the handle. The zeroed handle is also what makes getIndex ignore
		// later messages from this stream.
		if (info.lPlayHandle != 0) {
			if (info.bRecord && XUtils.notEmpty(info.recordFileName)) {
				mFileUpdate.onUpdateVideoFile(1, info.recordFileName);
			}
			// Shut down under the same lock startRecord uses, so a recording that starts
			// concurrently cannot leave a second ticking scheduler behind.
			synchronized (mRecordLock) {
				if (mCutService != null) {
					mCutService.shutdown();
					mCutService = null;
					mCutCountdown = null;
				}
			}
			FunSDK.MediaStop(info.lPlayHandle);
			info.lPlayHandle = 0;
			info.bRecord = false;
		}

		// Set even when there was no handle, so the window always ends in the same state
		// getPlayState reports for handle 0.
		setPlayState(chn, 4);
	}

	public VideoWndCtrl getVideo() {
		return mVideo;
	}

	/**
	 * Stops channel 0 first, then mutes, releases the motion sensor and destroys the window's
	 * surface view. It does all of this only when an attribute exists.
	 */
	public void destroy() {
		this.stop(0);
		PlayerAttribute info = (PlayerAttribute) this.mVideo.GetObject(0);
		if (info != null) {
			FunSDK.MediaSetSound(info.lPlayHandle, 0, 0);
			info.bSound = false;
			closeGSensor();
			mVideo.DestorySurfaceView(0);
		}
	}

	/**
	 * Returns 4 for a negative channel, a missing window control, a missing attribute or a zero
	 * handle; otherwise it returns the state stored in the window.
	 */
	public int getPlayState(int chn) {
		if (!(chn >= 0 && mVideo != null))
			return 4;
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null || info.lPlayHandle == 0) {
			return 4;
		}
		return mVideo.getVSState(chn);
	}

	/**
	 * Names the file as a 14-digit yyyyMMddHHmmss stamp followed directly by the epoch
	 * milliseconds, so two snapshots in the same second still differ. A cached fisheye frame whose
	 * type is 180 or 360 VR gets .fyuv; everything else gets .jpg. The path is returned as soon as
	 * MediaSnapImage is called, without checking its outcome.
	 */
	public String capture(int chn, String dir) {
		String imgPath = null;
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null) {
			return null;
		}
		// 缓冲中不能抓图
		if (mVideo.getVSState(0) == 2) {
			Toast.makeText(mContext, FunSDK.TS("waiting_buffering"),
					Toast.LENGTH_SHORT).show();
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String strDate = sdf.format(new Date());
		strDate = strDate + System.currentTimeMillis();
		
		SDK_FishEyeFrame fishLensParam = FishEyeParamsCache.getInstance().getFishFrame(info.devId);
		
		if(fishLensParam != null){
			FishEyeParams params = new FishEyeParams(fishLensParam);
			if (params.vidType == FishEyeVidType.FISHEYE_180VR || params.vidType == FishEyeVidType.FISHEYE_360VR ) {
				imgPath = dir + File.separator + strDate + ".fyuv";
			}else {
				imgPath = dir + File.separator + strDate + ".jpg";
			}
		}else{
			imgPath = dir + File.separator + strDate + ".jpg";
		}

		FunSDK.MediaSnapImage(info.lPlayHandle, imgPath, 0);

		return imgPath;
	}

	/**
	 * 开始录像
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean startRecord(int chn, String dir) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null) {
			return false;
		}

		if (info.lPlayHandle == 0) {
			Toast.makeText(mContext, FunSDK.TS("video_not_play"),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mVideo.getVSState(chn) == 1 && !info.bRecord) {
			Toast.makeText(mContext, FunSDK.TS("record_failure_pause"),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if(mVideo.getVSState(0) != 0 && !info.bRecord){
			Toast.makeText(mContext, FunSDK.TS("waiting_buffering"),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		synchronized (mRecordLock) {
			info.bRecord = true;
			// The file name has second resolution only, such as <dir>/<14 digits>.mp4; it is
			// stored on the attribute, so stop and stopRecord can report it later.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String strDate = sdf.format(new Date());

			SDK_FishEyeFrame fishLensParam = FishEyeParamsCache.getInstance().getFishFrame(info.devId);
			if(fishLensParam != null){
				FishEyeParams params = new FishEyeParams(fishLensParam);
				if(params.vidType == FishEyeVidType.GENERAL_VIDEO){
					info.recordFileName = dir + File.separator + strDate + ".mp4";
				}else{
					info.recordFileName = dir + File.separator + strDate + ".mp4";
				}
			}else{
				info.recordFileName = dir + File.separator + strDate + ".mp4";
			}
			FunSDK.MediaStartRecord(info.lPlayHandle, info.recordFileName, 0);
			
			// Discards any earlier scheduler, so only one countdown ever ticks.
			if (mCutCountdown != null && mCutService != null) {
				mCutService.shutdown();
				mCutService = null;
				mCutCountdown = null;
			}
			mCutCountdown = new CutCountdown();
			// First tick after 1000 ms, then one every 1000 ms. The counter is zeroed after
			// scheduling; the first tick comes a second later, increments it to 1, and reports 1.
			mCutService = Executors.newScheduledThreadPool(1);
			mCutService.scheduleAtFixedRate(mCutCountdown, 1000, 1000,
					TimeUnit.MILLISECONDS);
			mCurTimeCount = 0;
			
			return true;
		}
	}

	/**
	 * 停止录像
	 */
	public String stopRecord(int chn) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null || !info.bRecord) {
			return null;
		}

		synchronized (mRecordLock) {
			if (mCutCountdown != null && mCutService != null) {
				mCutService.shutdown();
				mCutService = null;
				mCutCountdown = null;
			}
			
			FunSDK.MediaStopRecord(info.lPlayHandle, 0);
			info.bRecord = false;
		}

		return info.recordFileName;
	}

	public boolean isRecord(int chn) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null) {
			return false;
		}
		return info.bRecord;
	}

	/**
	 * @param chn 通道号
	 */
	public boolean openVoice(int chn) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info != null) {
			info.bSound = true;
			FunSDK.MediaSetSound(info.lPlayHandle, 100, 0);
			updateState(0, 9);
			return true;
		}
		return false;
	}

	/***
	 * @param chn 通道号
	 */
	public boolean closeVoice(int chn) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info != null) {
			info.bSound = false;
			FunSDK.MediaSetSound(info.lPlayHandle, 0, 0);
			updateState(0, 10);
			return true;
		}
		return false;
	}

	public boolean isVoice(int chn) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null) {
			return false;
		}

		return info.bSound;
	}

	public void setDisableDoubleClick(boolean isDisDoubleClick) {
		mVideo.setDisableDoubleClick(isDisDoubleClick);
	}

	public void changeVideoSize(int width, int height) {
		mVideo.changeVideoSize(width, height);
	}

	public void changeSurfaceViewRatio(float ratio) {
		mVideo.changeVideoRatio(ratio);
	}

	public void changeSurfaceViewRatio(float ratio, int windowsCount, int ScreenWidth, int ScreenHeight) {
		mVideo.changeVideoRatio(ratio, windowsCount, ScreenWidth, ScreenHeight);
	}

	/**
	 * Sizes the window by the channel's play handle; if no attribute exists, nothing happens.
	 */
	public void setWndSize(int chn, int width, int height) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null) {
			return;
		}

		mVideo.setWndSize(info.lPlayHandle, width, height);
	}

	public void setWndSize(int width, int height) {
		mVideo.setWndSize(width, height);
	}

	/**
	 * Only the btnPlay0 button reacts, and it toggles pause for the given index.
	 */
	@Override
	public void onClickPlayBtn(View view, int arg0) {
		if (view.getId() == R.id.btnPlay0) {
			pause(arg0);
		}
	}

	/**
	 * Window clicks and visibility changes are ignored, and OnWndRoll always answers 0.
	 */
	@Override
	public void OnClickWnd(Object object, boolean bDouble) {

	}

	@Override
	public void OnVisibility(Object object, boolean bVisibility) {

	}

	@Override
	public int OnWndRoll(int nStartIndex, int nDirect, int nCurShowType) {

		return 0;
	}

	/**
	 * Returns 0 when the channel has no attribute. setStreamType below only stores the value; it
	 * makes no SDK call.
	 */
	public int getStreamType(int chn) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null) {
			return 0;
		}
		return info.nStreamType;
	}

	public void setStreamType(int chn, int streamType) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null) {
			return;
		}
		info.nStreamType = streamType;
	}

	public void setResume(int chn, boolean bState) {
		mVideo.setResume(chn, bState);
	}

	public boolean isResume(int chn) {
		return mVideo.getResume(chn);
	}

	public void setOnViewSimpleGestureListener(VideoWndCtrl.OnViewSimpleGestureListener ls) {
		mVideo.setOnViewSimpleGestureListener(ls);
	}

	/**
	 * Dispatches on msg.what. Most cases map ex.sender to a window with getIndex and ignore
	 * senders that match no window. The method returns 0 in every case except a 5501 failure that
	 * isShowError does not list, which returns -1.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		// arg2 carries the frame type used by handleFishFrame, and the same value goes to
		// frameListener.
		case 5526:{
			System.out.println("------------------>yuyanjiaozheng");
			handleFishFrame(ex.pData, msg.arg2);
			if (frameListener != null) {
				frameListener.onFrameCallBack(msg.arg2);
			}
			break;
		}
		case 5513:{
			int chnIndex_d = getIndex(ex.sender);
			if (chnIndex_d != -1) {
				setPlayState(chnIndex_d, 8);
			}
			break;
		}
		case 5514:{
			int chnIndex_r = getIndex(ex.sender);
			if (chnIndex_r != -1) {
				setPlayState(chnIndex_r, 0);
			}
			break;
		}
		// State 2 is the buffering state that makes capture and startRecord refuse.
		case 5516:{
			int chnIndex = getIndex(ex.sender);
			if (chnIndex != -1) {
				System.out.println("re_buffer_begin-->");
				setPlayState(chnIndex, 2);
			}
			break;
		}
		case 5517:{//进入正常播放
			int chnIndex_end = getIndex(ex.sender);
			if (chnIndex_end != -1) {
				System.out.println("re_buffer_end-->");
				setPlayState(chnIndex_end, 0);
				if(mBufferEndListener != null){
					mBufferEndListener.videoBufferEnd(ex);
				}
			}
			break;
		}
		// Stops window 0 without checking the sender.
		case 5509:{
			stop(0);
			break;
		}
		// Sets window 0 to state 0 without matching the sender.
		case 5525:{
			setPlayState(0, 0);
			break;
		}
		// Success sets state 0. A negative arg1 from a known window branches three ways. -11301
		// opens the password dialog once, only when mContext is the current activity's class,
		// swallows any exception and keeps the state. A code listed by isShowError is shown and
		// sets state 1. Any other code sets state 11 and returns -1.
		case 5501:{
			int chnIndex_play = getIndex(ex.sender);
			if (msg.arg1 < 0 && chnIndex_play >= 0) {
				if(msg.arg1 == -11301){
					try{
						if(!mHasShowErrorDialog&&mContext.getClass().getName().equals(APP.CurActive().getClass().getName())){
						    mHasShowErrorDialog=true;
							XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(),DataCenter.Instance().GetDBDeviceInfo(mPlayerAttribute.devId),msg.what,this);
						}
					}catch(Exception e){}
			
					break;
				}else if(isShowError(msg.arg1)){
					ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
					setPlayState(chnIndex_play, 1);
					return 0;
				}
	
				setPlayState(chnIndex_play, 11);
				return -1;
			}
			setPlayState(chnIndex_play, 0);
			break;
		}
		// A failure is shown; on success ex.str is reported to FileUpdate with type 1, the type
		// stop uses for recorded video.
		case 5506:{
			if (msg.arg1 < 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str,
						false);
				return 0;
			}
			mFileUpdate.onUpdateVideoFile(1, ex.str);
			break;
		}
		case 5505:{
			if (msg.arg1 < 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str,
						false);
				return 0;
			}
			break;
		}
		// Messages with seq -1 are skipped entirely. On success ex.str is reported with type 0, a
		// .jpg is also saved through MediaUtils, and the save listener gets arg1, the path and the
		// current play handle.
		case 5507:{
			if (ex.seq == -1) {
				break;
			}
			if (msg.arg1 < 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str,
						false);
				return 0;
			}
			mFileUpdate.onUpdateImageFile(0, ex.str);

			if(ex.str.endsWith(".jpg")){
				MediaUtils.getInstance(mContext).saveImage(ex.str);
			}

			if(mMediaSaveListener != null){
				mMediaSaveListener.onMediaSave(msg.arg1,ex.str,getPlayHandle());
			}

			break;
		}
		// For -11301 the password dialog opens here without the once-only guard used for 5501.
		// Otherwise the sender's window goes to state 0, and if fisheye parameters are cached,
		// window 0's time is set from ex.str.
		case 5508:{
			PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(0);
			if (info == null) {
				break;
			}
			if(msg.arg1 == -11301){
				XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(),DataCenter.Instance().GetDBDeviceInfo(mPlayerAttribute.devId),msg.what,this);
				break;
			}
			System.out.println("ex.str:"+ex.str);
			
			setPlayState(getIndex(ex.sender),0);

			SDK_FishEyeFrame fishLensParam = FishEyeParamsCache.getInstance().getFishFrame(info.devId);
			if(fishLensParam != null){
				new FishEyeParams(fishLensParam);
				mVideo.setChnTime(0, TimeUtils.getTimeFromPlayInfo(ex.str));
			}
			break;
		}
		default:{
			break;
		}
		}
		return 0;
	}

	/**
	 * The payload must be longer than 8 bytes; the first 8 are skipped and the rest is
	 * deserialized. Types 3, 4 and 5 give the HW, SW and CM structs; a 40-byte payload, for
	 * example, fills the struct from 32 bytes. Any other type, short data, or a type 5 device that
	 * SpecialFunction marks isDontDewarp gives null, which the second overload ignores.
	 */
	protected void handleFishFrame(byte[] pData, int frameType) {
		SDK_FishEyeFrame frame = null;

		if (pData!=null && pData.length > 8) {
			if (frameType == 3) {
				dump(pData);

				SDK_FishEyeFrameHW fp = new SDK_FishEyeFrameHW();
				byte[] destByte = new byte[pData.length - 8];
				System.arraycopy(pData, 8, destByte, 0, destByte.length);
				G.BytesToObj(fp, destByte);

				frame = fp;
			} else if (frameType == 4) {
				dump(pData);
				SDK_FishEyeFrameSW fp = new SDK_FishEyeFrameSW();
				byte[] destByte = new byte[pData.length - 8];
				System.arraycopy(pData, 8, destByte, 0, destByte.length);
				G.BytesToObj(fp, destByte);
				frame = fp;
			} else if (frameType == 5) {
				dump(pData);
				PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(0);
				
				if (SpecialFunction.getInstance().isDontDewarp(info.devId)) {
					frame = null;
				}else {
					SDK_FishEyeFrameCM fp = new SDK_FishEyeFrameCM();
					byte[] destByte = new byte[pData.length - 8];
					System.arraycopy(pData, 8, destByte, 0, destByte.length);
					G.BytesToObj(fp, destByte);

					frame = fp;
				}
			}

		}
		handleFishFrame(frame, frameType);
	}

	/**
	 * For a known device whose stored type is 0, type 4 frames set it to 17 and type 3 frames set
	 * it to 10. The device info is then pushed back to the SDK; a type 5 frame pushes it with the
	 * type still 0.
	 */
	protected void handleFishFrame(SDK_FishEyeFrame frame, int frameType) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(0);
		if (info == null || frame == null
				|| mVideo == null) {
			return;
		}
		SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo(info.devId);

		if (devInfo != null && devInfo.st_7_nType == 0) {
			if (frameType == 4) {
				devInfo.st_7_nType = 17;
			} else if (frameType == 3) {
				devInfo.st_7_nType = 10;
			}

			FunSDK.SysChangeDevInfo(0, G.ObjToBytes(devInfo), "", "", 0);
		}
		
		// SW lens type 1 or 2 marks a 360 view and 3 marks a 180 view; lens type 2, for example,
		// stores true for is_fish_sw_360 and false for is_fish_sw_180. Every flag is persisted
		// under its key plus the device id.
		if (frame instanceof SDK_FishEyeFrameSW) {
			info.bFishSW360 = ((SDK_FishEyeFrameSW) frame).st_1_lensType == 1
					|| ((SDK_FishEyeFrameSW) frame).st_1_lensType == 2;
			SPUtil.getInstance(mContext).setSettingParam("is_fish_sw_360"+info.devId, info.bFishSW360);
			
			info.bFishSW180 = ((SDK_FishEyeFrameSW) frame).st_1_lensType == 3;
			SPUtil.getInstance(mContext).setSettingParam("is_fish_sw_180"+info.devId, info.bFishSW180);
			
			SPUtil.getInstance(mContext).setSettingParam("is_fish"+info.devId, true);
		} else if (frame instanceof SDK_FishEyeFrameHW) {
			SPUtil.getInstance(mContext).setSettingParam("is_fish_hw"+info.devId, true);
			SPUtil.getInstance(mContext).setSettingParam("is_fish"+info.devId, true);
		} else if(frame instanceof SDK_FishEyeFrameCM) {
			SPUtil.getInstance(mContext).setSettingParam("is_distortion_cm"+info.devId, true);
		}

		SDK_FishEyeFrame fishFrame =
				 FishEyeParamsCache.getInstance().getFishFrame(info.devId);

		// The cache is rewritten only when the frame differs by equals from the one already stored
		// for the device.
		if(fishFrame == null || !fishFrame.equals(frame)){
			FishEyeParamsCache.getInstance().setFishFrame(info.devId,frame);
		}
		
		com.xm.device.idr.define.Log.preloadLog(info.devId+"_hasFishFrame");

		if (isNeedCorrectFishEye()) {
			detectPrivateFrameData(frame);
		}
	}

	/**
	 * Logs each byte as two lowercase hex digits and a space at debug level, so bytes 10 and 255
	 * print as "0a ff ".
	 */
	private void dump(byte[] data) {
		String dmpStr = "";
		for (int i = 0; i < data.length; i++) {
			dmpStr += String.format("%02x ", data[i] & 0xFF);
		}
		Log.d("test", "--> Frame : " + dmpStr);
	}

	/**
	 * Returns the window index, not the player's nChnnel, or -1 when no window owns this handle.
	 * Only the first mChnCount windows are scanned.
	 */
	private int getIndex(int handler) {
		int chnIndex = -1;
		for (int i = 0; i < mChnCount; i++) {
			PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(i);
			// Compares with each window's current handle. After stop zeroes a handle, late
			// messages from the old stream no longer match.
			if (info.lPlayHandle == handler) {
				chnIndex = i;
				break;
			}
		}
		return chnIndex;
	}

	public void setOnRecordTimeListener(OnRecordTimeListener ls){
		this.mRecordTimeLs = ls;
	}
	
	public void setOnPlayStateListener(OnPlayStateListener ls){
		this.mPlayStateLs = ls;
	}

	/**
	 * Tags each report with 7 for a RecordPlayer, 6 for a MonitorPlayer and -1 for any other
	 * subclass; RecordPlayer is tested first.
	 */
	private void updateState(int chn, int state){
		if(mPlayStateLs != null){
			if(this instanceof RecordPlayer)
				mPlayStateLs.onState(7, chn, state);
			else if (this instanceof MonitorPlayer) {
				mPlayStateLs.onState(6, chn, state);
			}else{
				mPlayStateLs.onState(-1, chn, state);
			}
		}
	}
	/**
	 * Stores and reports a state only when it changes, so two 5517 messages in a row lead to one
	 * onState call.
	 */
	private void setPlayState(int chn, int state){
		if(mVideo.getState(chn) != state){
			mVideo.setState(chn, state);
			updateState(chn, state);
		}
	}

	/**
	 * Runs on the scheduler thread. The posted message carries no value; the Handler reads the
	 * counter when it handles the message.
	 */
	final class CutCountdown implements Runnable{

		@Override
		public void run() {
			mCurTimeCount++;
			mHandler.sendEmptyMessage(0);
		}
		
	}

	/**
	 * Exceptions from building or applying the parameters are printed and swallowed, so a
	 * malformed frame does not propagate out of the SDK callback.
	 */
	protected void detectPrivateFrameData(SDK_FishEyeFrame fishLensParam) {
			try {
				FishEyeParams params = new FishEyeParams(fishLensParam);
				  updateFishEyeParams(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * 鱼眼检测到视频类型更新
	 * @param params
	 */
	protected boolean updateFishEyeParams(FishEyeParams params) {
		T info = mPlayerAttribute;
		if (info != null) {
			SurfaceView surfaceView = mVideo.GetView(0);
			boolean needSwitchView = !params.isSurfaceViewMatched(surfaceView);

			/**是否改变了Surface*/
			if (needSwitchView) {
				/**解绑解码和前一条码流的view*/
				FunSDK.SetIntAttr(info.lPlayHandle, 10015, 0);
				mVideo.DestorySurfaceView(0);
				mVideo.setFishEyeParams(-1, params);
				FunSDK.MediaSetPlayView(info.lPlayHandle, mVideo.GetView(0), 0);
				FunSDK.SetIntAttr(info.lPlayHandle, 10015, 1);
			} else {
				mVideo.setFishEyeParams(-1, params);
			}

			if(surfaceViewListener != null){
				surfaceViewListener.updateCallBack();
			}

			return true;
		}

		return false;
	}

	/**
	 * Clears every child of the window's old parent and of the target layout, so setSurface always
	 * finds an empty layout and adds the window. It then runs the same detach, recreate and rebind
	 * sequence as updateFishEyeParams, using createPlayView.
	 */
	public void reSetSurface(ViewGroup layout){
		ViewGroup oldParent = (ViewGroup) mVideo.getParent();
		if(oldParent != null){
			oldParent.removeAllViews();
		}
		layout.removeAllViews();
		setSurface(layout);
		T info = mPlayerAttribute;
		if(info != null){
			// 先解绑再重新绑定播放视图
			FunSDK.SetIntAttr(info.lPlayHandle, 10015, 0);
			mVideo.DestorySurfaceView(0);
			mVideo.getPlayVideoWnd(0).createPlayView();
			FunSDK.MediaSetPlayView(info.lPlayHandle, mVideo.GetView(0), 0);
			FunSDK.SetIntAttr(info.lPlayHandle, 10015, 1);
		}

	}

	/**
	 * A GL2JNIView gets the gyroscope and turns off setAlwaysScroll. A VRSoftGLView gets the
	 * accelerometer when its type and mount are both 0, or the orientation sensor when its type is
	 * 1. The sensor is chosen only when the manager is first created and is kept until
	 * closeGSensor. Any other view gets no sensor.
	 */
	public void openGSensor() {
		SurfaceView view = mVideo.GetView(0);
		if (view instanceof GL2JNIView) {
			if (mSensorManager == null) {
				mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			}
			((GL2JNIView)view).setAlwaysScroll(false);
			mSensorManager.registerListener((GL2JNIView)view, mSensor, SensorManager.SENSOR_DELAY_UI);
		}else if(view instanceof VRSoftGLView){
			if (mSensorManager == null) {
				mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
				int vrType = ((VRSoftGLView) view).getType();
				int Mount = ((VRSoftGLView) view).getCameraMount();
				if(vrType == 0 && Mount == 0){
					mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				}else if(vrType == 1){
					mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
				}
			}
			mSensorManager.registerListener((VRSoftGLView)view, mSensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * Unregisters the view, restores always-scroll for a GL2JNIView, and nulls the manager so
	 * isGSensorOpened reads false and the next open picks the sensor again.
	 */
	public void closeGSensor() {

		SurfaceView view = mVideo.GetView(0);
		if (view instanceof GL2JNIView) {
			if (mSensorManager != null) {
				((GL2JNIView)view).setAlwaysScroll(true);
				mSensorManager.unregisterListener((GL2JNIView)view);
				mSensorManager = null;
				mSensor = null;
			}
		}else if(view instanceof VRSoftGLView){
			if (mSensorManager != null) {
				mSensorManager.unregisterListener((VRSoftGLView)view);
				mSensorManager = null;
				mSensor = null;
			}
		}
	}

	public boolean isGSensorOpened(){
		return mSensorManager != null;
	}

	public boolean isFishSW360(int chn) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null) {
			return false;
		}
		return info.bFishSW360;
	}

	public boolean isFishSW180(int chn) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(chn);
		if (info == null) {
			return false;
		}
		return info.bFishSW180;
	}

	public void setShape(int shape) {
		mVideo.setShape(0,shape);
	}

	public void setMount(int mount) {
		mVideo.setCameraMount(0,mount);
	}

	public int getShape(){
		return mVideo.getShape(0);
	}

	public int getMount(){
		return mVideo.getCameraMount(0);
	}


	public void setOnZoomListener(int chn, Object onZoomLs) {
		mVideo.setOnZoomListener(chn, onZoomLs);
	}

	public VideoWndCtrl getmVideo() {
		return mVideo;
	}

	public boolean isNeedCorrectFishEye() {
		return isNeedCorrectFishEye;
	}

	public void setNeedCorrectFishEye(boolean needCorrectFishEye) {
		isNeedCorrectFishEye = needCorrectFishEye;
	}

	/**
	 * The listed codes make the 5501 handler show the error and set state 1; every other code
	 * returns false.
	 */
	public boolean isShowError(int errorcode){
		boolean show=false;
		switch (errorcode){
			case   -215102:
			case   -215121:
			case   -400008:
			case   -215130:
			case   -215103:
			case   -99985:
			case   -11300:
				return  true;
		}

		return show;
	}

	public void setWifiSignal(Drawable drawable){
		this.mVideo.setWiFiSignalIco(0,drawable);
	}

	public void setDoorBellWallMode(boolean mode){
		this.mVideo.setDoorBellWallMode(0,mode);
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * These getters return 0 or null before createPlayer has stored an attribute.
	 */
	@Override
	public int getPlayHandle() {
		return mPlayerAttribute != null ? mPlayerAttribute.lPlayHandle : 0;
	}

	@Override
	public String getDevId() {
		return mPlayerAttribute != null ? mPlayerAttribute.devId : null;
	}

	@Override
	public int getDevType() {
		return mPlayerAttribute != null ? mPlayerAttribute.devType : 0;
	}

	@Override
	public int getChannelId() {
		return mPlayerAttribute != null ? mPlayerAttribute.nChnnel : 0;
	}

	@Override
	public int getStreamType() {
		return mPlayerAttribute != null ? mPlayerAttribute.nStreamType : 0;
	}
	/**
	 * Unregisters the attribute's SDK user id, a step that destroy does not perform.
	 */
	public void onDestroy() {
		if (mPlayerAttribute != null) {
			FunSDK.UnRegUser(mPlayerAttribute._userId);
		}
	}
	/**
	 * Called after each 5526 frame is handled, with the frame type from arg2.
	 */
	private OnUserFrameListener frameListener;// 设置通用监听

	public void setFrameCallBack(OnUserFrameListener frameListener) {
		this.frameListener = frameListener;
	}
	public void setMediaSaveListener(OnMediaSaveListener mediaSaveListener) {
		mMediaSaveListener = mediaSaveListener;
	}
	public OnUpdateSurfaceViewListener getUpdateSurfaceViewListener(){
		return surfaceViewListener;
	}
	public void setUpdateSurfaceViewListener(OnUpdateSurfaceViewListener updateSurfaceViewListener){
        this.surfaceViewListener = updateSurfaceViewListener;
    }

}
