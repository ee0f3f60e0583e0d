/*
 * Wraps a single-window live video player around FunSDK media calls and adds device talk, PTZ
 * direction control and fish-eye handling. Each constructor registers the instance with
 * FunSDK.RegUser and stores the device id on the shared player attribute. start opens a real-time
 * stream on window 0, or takes over a pre-opened preview handle once. Failed start results and
 * hardware decoder errors lead to restart, which reopens the stream 500 ms later while the context
 * is the top activity. Talk methods only forward to a TalkManager, which exists after createTalk
 * or setTalkManager; stop, forced stop and destroy shut talk down first.
 */
package com.sydevia.media.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.ATTR_WITH_HEITH;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.media.FishEyeParams;
import com.ui.media.PlayVideoWnd;
import com.ui.media.PlayerAttribute;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.define.Log;
import com.xm.device.idr.entity.PreloadReview;
import com.sydevia.componentview.BaseView;
import com.sydevia.manager.TalkManager;
import com.sydevia.media.RetryPassResult;
import com.sydevia.media.XMMediaPlayer;
import com.sydevia.utils.FishEyeParamsCache;
import com.sydevia.widget.MyDirection;
import com.sydevia.xinterface.PtzControlListener;
import com.sydevia.xinterface.VideoBufferEndListener;
import com.sydevia.xinterface.VideoPlayInfoListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 监视器控制类
 */
public class MonitorPlayer extends XMMediaPlayer<PlayerAttribute> {

    private static final int CHANNEL_COUNT = 1;
    private MyDirection mDirection;
    private int mChnCount = CHANNEL_COUNT;
    private Context mContext;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Set when a start result reports -210009; the next restart consumes it, switching window 0 to
     * stream type 1 and clearing the flag.
     */
    private Boolean mDssfail = false;
    /**
     * Null until createTalk or setTalkManager; every talk method checks it and does nothing while
     * it is null.
     */
    private TalkManager mTalkManager;
    /**
     * Set by startTalkByHalfDuplex and cleared by stopTalkByHalfDuplex through setTalking.
     */
    private boolean isTalking = false;

    /**
     * Set once by setExtendFunctionView; destroy notifies it and then drops it.
     */
    private BaseView mExtendFunctionView; // 灯泡特色视图

    // monitor preview params
    private int mPreviewHandle = 0;
    /**
     * Reused struct that the 8 bytes of attribute 10008 are decoded into when the 5517 branch
     * computes videoScale.
     */
    private ATTR_WITH_HEITH _WH;

    /**
     * 构造函数
     *
     * @param context     上下文
     * @param openWndSize 打开窗口索引数量
     */
    public MonitorPlayer(Context context, int openWndSize) {
        super(context, openWndSize);
        mChnCount = openWndSize;
        mContext = context;
        createPlayer(new MonitorPlayerAttribute());

        // RegUser registers this object with FunSDK, and the returned id is kept as _userId, which
        // every MediaRealPlay call here passes along.
        mPlayerAttribute._userId = FunSDK.RegUser(this);
        // The device comes from the shared DataCenter selection, not from a parameter.
        mPlayerAttribute.devId = DataCenter.Instance().strOptDevID;
        _WH = new ATTR_WITH_HEITH();
        mDirection = new MyDirection(mContext);
        // Direction control starts with PTZ disabled; a listener is attached later through
        // setDirectionListener.
        mDirection.setDisablePTZ(true);
    }

    /**
     * 构造函数
     *
     * @param context     上下文
     * @param openWndSize 打开窗口索引数量
     */
    public MonitorPlayer(Context context, int openWndSize, ViewGroup layout) {
        // Same setup as the first constructor, except that the layout is passed to the base
        // constructor.
        super(context, openWndSize, layout);
        mChnCount = openWndSize;
        mContext = context;
        createPlayer(new MonitorPlayerAttribute());

        mPlayerAttribute._userId = FunSDK.RegUser(this);
        mPlayerAttribute.devId = DataCenter.Instance().strOptDevID;

        _WH = new ATTR_WITH_HEITH();

        mDirection = new MyDirection(mContext);
        mDirection.setDisablePTZ(true);
    }

    /**
     * 构造函数
     *
     * @param context     上下文
     * @param openWndSize 打开窗口索引数量
     * @param devId       设备id
     */
    public MonitorPlayer(Context context, int openWndSize, String devId, int currentIndex) {
        super(context, openWndSize);
        mChnCount = openWndSize;
        mContext = context;
        createPlayer(new MonitorPlayerAttribute());

        mPlayerAttribute._userId = FunSDK.RegUser(this);
        // Unlike the first two constructors, the device id comes from the caller.
        mPlayerAttribute.devId = devId;
        mDirection = new MyDirection(mContext);
        mDirection.setDisablePTZ(true);
        _WH = new ATTR_WITH_HEITH();

        // When the device database knows this id, its name is decoded with G.ToStringByHtml and
        // kept in devName; the 5508 branch later shows it as the channel name.
        SDBDeviceInfo info = DataCenter.Instance().GetDBDeviceInfo2(devId);
        if (info != null) {
            ((MonitorPlayerAttribute) mPlayerAttribute).devName = G.ToStringByHtml(info.st_1_Devname);
        }
    }


    /**
     * 构造函数
     *
     * @param context     上下文
     * @param openWndSize 打开窗口索引数量
     * @param devId       设备id
     * @param devType     设备类型
     */
    public MonitorPlayer(Context context, int openWndSize, String devId, int devType, int currentIndex) {
        super(context, openWndSize);
        mChnCount = openWndSize;
        mContext = context;
        createPlayer(new MonitorPlayerAttribute());

        mPlayerAttribute._userId = FunSDK.RegUser(this);
        mPlayerAttribute.devId = devId;
        // Same as the four-argument constructor, plus the device type on the attribute.
        mPlayerAttribute.devType = devType;
        mDirection = new MyDirection(mContext);
        mDirection.setDisablePTZ(true);
        _WH = new ATTR_WITH_HEITH();
        SDBDeviceInfo info = DataCenter.Instance().GetDBDeviceInfo2(devId);
        if (info != null) {
            ((MonitorPlayerAttribute) mPlayerAttribute).devName = G.ToStringByHtml(info.st_1_Devname);
        }

    }

    /**
     * @param context
     * @param openWndSize
     * @param devId
     * @param devType
     * @param currentIndex
     * @param previewHandle 外部预览句柄
     */
    public MonitorPlayer(Context context, int openWndSize, String devId, int devType, int currentIndex, int previewHandle) {
        this(context, openWndSize, devId, devType, currentIndex);
        // A non-zero handle stored here makes the first start adopt it through preload instead of
        // opening a new stream.
        this.mPreviewHandle = previewHandle;
    }

    /**
     * 获取PTZ控制
     */
    public MyDirection getPtz() {
        return mDirection;
    }

    @Override
    public void setSurface(ViewGroup surface) {
        super.setSurface(surface);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        super.pause(0);
    }

    public void stop() {
        // Talk is stopped before window 0; destroyTalk does nothing when there is no TalkManager.
        destroyTalk();
        super.stop(0);
    }

    public void stop(boolean isForceStop) {
        // Talk keeps running unless the caller forces it, so video can be stopped while talk
        // continues.
        if (mTalkManager != null && isForceStop) {
            destroyTalk();
        }
        super.stop(0);
    }

    @Override
    public void destroy() {
        // Teardown order: talk first, then the extension view is told the activity is destroyed
        // and released, then the base player, then onDestroy.
        if (mTalkManager !=null)
            destroyTalk();

        if (mExtendFunctionView!= null){
            mExtendFunctionView.onActivityDestroyed(null);
            mExtendFunctionView = null;
        }
        super.destroy();
        onDestroy();
    }

    public boolean setFishEyeParams(FishEyeParams params) {
        // Returns false when there is no video container; otherwise returns the result of
        // updateFishEyeParams.
        if (mVideo != null) {
            return updateFishEyeParams(params);
        }
        return false;
    }

    public void start() {

        // 已达到设备允许的播放路数时不再开启新的播放
        if (DataCenter.Instance().GetDevInfo().nNetConnnectType == 1 && DataCenter.Instance().GetDevInfo().info != null && DataCenter.Instance().GetDevInfo().info.Status != null && DataCenter.Instance().GetDevInfo().info.Status[0] > 0) {
            // With connection type 1 and a positive Status[0], Status[0] caps the number of open
            // windows. For example, Status[0] = 2 with two windows open gives window 0 state 6 and
            // returns without playing.
            List<Integer> list = mVideo.getOpenWndList();
            if (list.size() >= DataCenter.Instance().GetDevInfo().info.Status[0]) {
                mVideo.setState(0, 6);
                return;
            }
        }

        // Only window 0 is ever started; a null attribute means nothing happens.
        PlayerAttribute info = mVideo.GetObject(0);
        if (info != null) {
            // A window that already holds a play handle is passed to the base pause(0) instead of
            // being reopened.
            if (info.lPlayHandle != 0) {
                pause(0);
            } else {
                // Without a device id nothing is opened and the base start is not called.
                if (info.devId != null) {
                    // A fish-eye frame cached for this device is applied before playback, but only
                    // when isNeedCorrectFishEye reports that correction is needed.
                    SDK_FishEyeFrame fishParm = FishEyeParamsCache.getInstance().getFishFrame(info.devId);
                    if (fishParm != null) {
                        if (isNeedCorrectFishEye()) {
                            detectPrivateFrameData(fishParm);
                        }
                    }
                    // The preview handle from the six-argument constructor is used only once;
                    // preload clears it, so later starts take the MediaRealPlay branch.
                    if (mPreviewHandle != 0) {
                        preload(info);
                    } else {
                        // Opens live video for channel 0 on window 0's view with the attribute's
                        // stream type, then sets SDK attributes 10015 and 10012 on the new handle.
                        info.lPlayHandle = FunSDK.MediaRealPlay(
                                info._userId, info.devId, 0,
                                info.nStreamType, mVideo.GetView(0), 0);
                        FunSDK.SetIntAttr(info.lPlayHandle, 10015, 1);
                        FunSDK.SetIntAttr(info.lPlayHandle, 10012, 100);
                        info.nPause = 0;
                    }
                    // The base start(0) runs after both the preload branch and the MediaRealPlay
                    // branch.
                    super.start(0);
                }
            }
        }
    }

    /**
     * 预览优化处理
     *
     * @param info
     */
    private void preload(PlayerAttribute info) {
        // Window 0 takes over the preview handle, and the field is cleared at once so a second
        // start cannot reuse it.
        final int handle = mPreviewHandle;
        info.lPlayHandle = handle;
        mPreviewHandle = 0;
        System.out.println("info.lPlayHandle:" + info.lPlayHandle);
        // Binds the already-running handle to window 0's view; a negative result means it could
        // not be attached.
        int result = FunSDK.MediaSetPlayView(info.lPlayHandle,
                mVideo.GetView(0), 0);

        // Stream type is forced to 0, and the fallback stream below uses that value too.
        info.nStreamType = 0;
        Log.preloadLog(info.devId + "_PlayResult_" + result);
        // On failure the preview handle is stopped and a fresh real-time stream is opened. This
        // path skips the attribute setup, buffer-state check and fish-eye restore done in the
        // success branch.
        if (result < 0) {
            FunSDK.MediaStop(info.lPlayHandle);
            info.lPlayHandle = FunSDK.MediaRealPlay(info._userId, info.devId,
                    0, info.nStreamType, mVideo.GetView(0), 0);
        } else {
            // The registered user id is written to the handle as attribute 10020, along with the
            // same 10015 and 10012 settings that start uses.
            FunSDK.SetIntAttr(info.lPlayHandle, 10020, info._userId);
            FunSDK.SetIntAttr(info.lPlayHandle, 10015, 1);
            FunSDK.SetIntAttr(info.lPlayHandle, 10012, 100);
            FunSDK.GetIntAttr(info.lPlayHandle, 10021);
            info.nPause = 0;
            // A positive buffer-end state stored for the device leads to a locally built 5517
            // message with the handle as sender. It is passed straight to OnFunSDKResult, so the
            // thumbnail and videoScale are taken without waiting for the SDK.
            int state = Define.getBufferEndState(mContext, info.devId);
            Log.preloadLog(info.devId + "_EndState_" + state);
            if (state > 0) {
                // 是否直接显示图片
                Message msg = Message.obtain();
                msg.what = 5517;
                MsgContent ex = new MsgContent();
                ex.sender = info.lPlayHandle;
                OnFunSDKResult(msg, ex);
            }

            // The stored entry has the form number___frame. For "2___X", number becomes 2 and "X"
            // is parsed by PreloadReview.getFishFrame. A number that cannot be parsed leaves 0,
            // and strings without the separator are skipped.
            String frameStr = Define.getFishFrame(mContext, info.devId);
            if (!TextUtils.isEmpty(frameStr)) {
                String[] strs = frameStr.split("___");
                if (strs != null && strs.length >= 2) {

                    int number = 0;
                    try {
                        number = Integer.parseInt(strs[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SDK_FishEyeFrame frame = PreloadReview.getFishFrame(strs[1]);
                    handleFishFrame(frame, number);
                }
            }
        }
    }

    @Override
    public void start(int streamType) {
        PlayerAttribute info = mVideo.GetObject(0);
        if (info != null) {
            info.nStreamType = streamType;
            start();
        }
    }

    private void restart() {
        // new Handler() binds to the calling thread's looper, so this must run on a looper thread;
        // the reopen happens 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed reopen is skipped when the context is no longer the top activity, so
                // a screen in the background does not resume playback.
                if (XUtils.isTopActivity(mContext)) {
                    PlayerAttribute info = mVideo.GetObject(0);
                    if (info != null) {
                        // mDssfail is one-shot: after a -210009 failure the reopen uses stream
                        // type 1 and clears the flag. Later restarts keep whatever stream type the
                        // attribute then holds.
                        if (mDssfail) {
                            info.nStreamType = 1;
                            mDssfail = false;
                        }
                        info.lPlayHandle = FunSDK.MediaRealPlay(
                                info._userId, info.devId, 0,
                                info.nStreamType, mVideo.GetView(0), 0);
                        FunSDK.SetIntAttr(info.lPlayHandle, 10012, 100);
                        info.nPause = 0;
                        // Calls the base restart(0) for window 0 once the new handle is stored.
                        MonitorPlayer.this.restart(0);
                    }
                }
            }
        }, 500);
    }

    /**
     * Binds a TalkManager to window 0's device; nothing happens when window 0 has no attribute.
     */
    public void createTalk(TalkManager.OnTalkButtonListener mListener) {
        PlayerAttribute info = mVideo.GetObject(0);
        if (info != null) {
            mTalkManager = new TalkManager(info.devId, mListener);
        }
    }

    /**
     * The sound methods act on the selected window: volume 100 for on and 0 for off, with bSound
     * recording the choice.
     */
    public void openVoiceBySound() {
        PlayerAttribute playInfo = mVideo.GetSelectedObject();
        if (playInfo != null) {
            playInfo.bSound = true;
            FunSDK.MediaSetSound(playInfo.lPlayHandle, 100, 0);
        }
    }

    public void closeVoiceBySound() {
        PlayerAttribute playInfo = mVideo.GetSelectedObject();
        if (playInfo != null) {
            playInfo.bSound = false;
            FunSDK.MediaSetSound(playInfo.lPlayHandle, 0, 0);
        }
    }

    /**
     * 半双工关闭设备端对讲.
     */
    public void closeTalkVoice() {
        if (mTalkManager != null) {
            mTalkManager.sendStopTalkCommand();
        }
    }

    /**
     * 半双工对讲开始
     */
    public void startTalkByHalfDuplex() {
        // Local playback is muted before half-duplex talk starts, and isTalking is set even when
        // no TalkManager exists.
        setTalking(true);
        closeVoiceBySound();

        if (mTalkManager != null) {
            mTalkManager.startTalkByHalfDuplex();
        }
    }

    /**
     * 半双工对讲结束
     */
    public void stopTalkByHalfDuplex() {
        // The selected window is marked as sounding again; isTalking is cleared only when a
        // TalkManager exists.
        PlayerAttribute playInfo = mVideo.GetSelectedObject();
        if (playInfo != null) {
            playInfo.bSound = true;
        }
        if (mTalkManager != null) {
            setTalking(false);
            mTalkManager.stopTalkByHalfDuplex();
        }
    }

    /**
     * 全双工对讲开启
     *
     * @param opentalk 是否上传对讲
     */
    public void startTalkByDoubleDirection(boolean opentalk) {
        if (mTalkManager != null) {
            mTalkManager.startTalkByDoubleDirection(opentalk);
        }
    }

    public void stopTalkByDoubleDirection() {
        if (mTalkManager != null) {
            mTalkManager.stopTalkByDoubleDirection();
        }
    }

    public void doubleDirectionSound(boolean sound) {
        if (mTalkManager != null) {
            PlayerAttribute playInfo = mVideo.GetSelectedObject();
            if (playInfo != null) {
                playInfo.bSound = sound;
            }
            // Maps the flag to volume 100 or 0 for the talk manager and mirrors it in bSound;
            // without a TalkManager neither changes.
            mTalkManager.doubleDirectionSound(sound ? 100 : 0);
        }
    }

    public void doubleDirectionUploadTalk(boolean upload) {
        if (mTalkManager != null) {
            mTalkManager.uploadTalk(upload);
        }
    }

    // 关闭设备端对讲
    public void destroyTalk() {
        // Stops the talk thread and then sends the device the stop command; the manager reference
        // itself is kept.
        if (mTalkManager != null) {
            mTalkManager.stopTalkThread();
            mTalkManager.sendStopTalkCommand();
        }
    }

    /**
     * Reports the selected window's bSound flag, or false when no window is selected.
     */
    public boolean isVoice() {
        PlayerAttribute playInfo = mVideo.GetSelectedObject();
        if (playInfo != null) {
            return playInfo.bSound;
        }
        return false;
    }

    /**
     * Only updates the flag; the SDK volume is left as it is.
     */
    public void setVoice(boolean enable) {
        PlayerAttribute playInfo = mVideo.GetSelectedObject();
        if (playInfo != null) {
            playInfo.bSound = enable;
        }
    }

    /**
     * Returns false for the listed SDK codes and true for every other value, including
     * non-negative ones. OnFunSDKResult uses it to decide whether a failed start is retried.
     */
    public boolean isRestart(int arg1) {
        boolean restart = true;

        // 这些错误码不自动重新播放
        switch (arg1) {
            case -400008:
            case -215130:
            case -215121:
            case -215103:
            case -215102:
            case -99985:
            case -11301:
            case -11300:
                restart = false;
                break;
            default:
                break;
        }

        return restart;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // The 5501 branch calls the base handler first and then returns 0, so the base does not
        // see it twice. 5508, 5517 and all other messages reach the base only through the final
        // call.
        switch (msg.what) {
            case 5501:// 开始播放结果
                super.OnFunSDKResult(msg,ex);
                // On failure the window is stopped, which also ends talk, and is retried after 500
                // ms unless isRestart excludes the code. -210009 is retried on stream type 1.
                if (msg.arg1 < 0) {
                    stop();
                    if (isRestart(msg.arg1)) {
                        if (msg.arg1 == -210009) {
                            mDssfail = true;
                            Toast.makeText(mContext, FunSDK.TS("DSS_open_fail"), Toast.LENGTH_SHORT).show();
                        }
                        restart();
                    }
                } else {
                    // On success ex.arg3 picks the translated hint: 3, 5, 6 and 7 have their own
                    // strings, and any other value shows the generic one.
                    if (ex.arg3 == 3) {
                        Toast.makeText(mContext, FunSDK.TS("DSS_Video_Hint"), Toast.LENGTH_LONG).show();
                    } else if (ex.arg3 == 5) {
                        Toast.makeText(mContext, FunSDK.TS("RPS_Video_Hint"), Toast.LENGTH_LONG).show();
                    } else if (ex.arg3 == 6) {
                        Toast.makeText(mContext, FunSDK.TS("RTS_P2P_Video_Hint"), Toast.LENGTH_LONG).show();
                    } else if (ex.arg3 == 7) {
                        Toast.makeText(mContext, FunSDK.TS("RTS_Proxy_Video_Hint"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, FunSDK.TS("Video_Hint"), Toast.LENGTH_LONG).show();
                    }
                }
                return 0;
            case 5508:// 数据流参数调整（分辨率，音频编码）
                // -11301 stops playback. Any other result sets window 0's channel name from
                // devName when a fish-eye frame is cached for the device, and forwards the message
                // to the play info listener.
                if (msg.arg1 == -11301) {
                    stop();
                } else {
                    PlayerAttribute playInfo = mVideo.GetSelectedObject();
                    if (playInfo != null){
                        SDK_FishEyeFrame fishLensParam = FishEyeParamsCache
                                .getInstance().getFishFrame(playInfo.devId);
                        if (fishLensParam != null) {
                            new FishEyeParams(fishLensParam);
                            mVideo.setChnName(0, ((MonitorPlayerAttribute)playInfo).devName);
                        }
                        if (mPlayInfoListener!=null){
                            mPlayInfoListener.OnPlayInfo(msg,ex);
                        }
                    }
                }
                break;

            case 5517:// 让播放器直接显示图片
                // Saves a thumbnail of the sending handle under PATH_PHOTO_TEMP as
                // devId_channel.jpg. It then reads attribute 10008 into _WH and sets videoScale to
                // width over height, so 1920 by 1080 gives about 1.78.
                PlayerAttribute playInfo = mVideo.GetSelectedObject();
                if (playInfo != null) {
                    FunSDK.MediaGetThumbnail(ex.sender, MyApplication.PATH_PHOTO_TEMP
                            + "/" + playInfo.devId + "_"
                            + playInfo.nChnnel + ".jpg", -1);
                    byte[] value = new byte[8];
                    FunSDK.GetAttr(playInfo.lPlayHandle, 10008, value);
                    G.BytesToObj(_WH, value);
                    playInfo.videoScale = (float)_WH.st_0_width / (float)_WH.st_1_height;
                }
                break;
            default:
                break;
        }
        return super.OnFunSDKResult(msg, ex);
    }

    @Override
    public void onSendMsg(int msgId) {

        // Both 5501 and 5508 start window 0 again through start() and post a RetryPassResult for
        // this device on the default EventBus; other ids are ignored.
        switch (msgId) {
            case 5501:
                start();
                EventBus.getDefault().post(new RetryPassResult(getDevId(), true));
                break;
            case 5508:
                start();
                EventBus.getDefault().post(new RetryPassResult(getDevId(), true));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickPlayBtn(View arg0, int arg1) {

    }

    @Override
    public void OnClickWnd(Object clickView, boolean ptzOption) {

    }

    @Override
    public void OnVisibility(Object view, boolean visible) {

    }

    @Override
    public int OnWndRoll(int id, int direction, int mode) {
        return 0;
    }

    @Override
    public void onPlayerError(PlayVideoWnd playWnd, int result) {
        // 硬解码失败时切换到软解码
        if (result == -5) {
            // The window index comes from the view's tag, which must be an Integer; the switch
            // runs 500 ms later through mHandler.
            int index = (Integer) playWnd.getTag();
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = index;
            mHandler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * Created while the player is constructed, so it dispatches on that thread's looper. Every
     * message is handled the same way, whatever its what value.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(mContext, "很抱歉，您的手机不支持硬解码该分辨率视频，为您切换到软解码", Toast.LENGTH_SHORT).show();
            // Stops the indexed window and rebuilds its player view, then calls restart, which
            // reopens window 0's stream after another 500 ms.
            stop(msg.arg1);
            mVideo.DestorySurfaceView(msg.arg1);
            mVideo.createPlayerView(msg.arg1, MonitorPlayer.this, 0);
            MonitorPlayer.this.restart();
        }
    };

    public float getScale() {
        // Reads the ratio computed in the 5517 branch.
        return mPlayerAttribute.videoScale;
    }

    /**
     * 设置播放窗口播放推流后缓冲数据获取监听器.
     * @param BufferEndListener Buffer数据缓冲完成回调事件监听器.
     */
    public void setVideoBufferEndListener(VideoBufferEndListener BufferEndListener) {
        this.mBufferEndListener = BufferEndListener;
    }

    /**
     * 设置播放窗口播放过程中播放信息监听器.
     * @param playInfoListener 播放窗口信息回调事件监听器.
     */
    public void setVideoPlayInfoListener(VideoPlayInfoListener playInfoListener) {
        this.mPlayInfoListener = playInfoListener;
    }

    /**
     * 设置云台控制监听器
     * @param mListener 云台控制监听器
     */
    public void setDirectionListener(PtzControlListener mListener) {
        if (mDirection != null) {
            mDirection.setPtzControlListener(mListener);
        }
    }

    public int getlPlayHandle() {
        // The handle changes on each start, preload fallback and restart.
        return mPlayerAttribute.lPlayHandle;
    }

    public TalkManager getTalkManager() {
        return mTalkManager;
    }

    public void setTalkManager(TalkManager mTalkManager) {
        this.mTalkManager = mTalkManager;
    }

    public boolean isTalking() {
        return isTalking;
    }

    public void setTalking(boolean talking) {
        isTalking = talking;
    }

    public BaseView getExtendFunctionView() {
        return mExtendFunctionView;
    }

    public void setExtendFunctionView(BaseView extendFunctionView) {
        android.util.Log.d("dbg------灯泡 ：",extendFunctionView.getClass().getSimpleName());
        // Only the first view is kept; later calls are ignored until destroy clears the field.
        if (mExtendFunctionView == null){
            mExtendFunctionView = extendFunctionView;
        }
    }
}
