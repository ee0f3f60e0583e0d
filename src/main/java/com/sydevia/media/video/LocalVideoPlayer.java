/*
 * Plays one recorded video file from local storage through FunSDK on view 0, and passes playback
 * progress to an optional listener. The constructor registers the player with FunSDK and stores
 * the file path. On the first call, start() opens the file; once a play handle exists, it calls
 * pause(0) instead. OnFunSDKResult records the file's start and end times when message 5501
 * arrives, which getStartTime, getEndTime and getTotalTimes then read. It also forwards the parsed
 * time text of message 5508.
 */
package com.sydevia.media.video;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.utils.TimeUtils;
import com.ui.media.FishEyeVidType;
import com.ui.media.PlayVideoWnd;
import com.ui.media.PlayerAttribute;
import com.sydevia.media.XMMediaPlayer;
import com.sydevia.xinterface.OnPlayInfoListener;

public class LocalVideoPlayer extends XMMediaPlayer<PlayerAttribute> {
    
    private int mChnCount = 1;
    
    private final static int CHNNAL_COUNT = 1;

    private OnPlayInfoListener mPlayInfoLs;

    private Context mContext;
    
    private long mStartTime;
    
    private long mEndTime;
    
    public LocalVideoPlayer(Context context, int chnCount, String filePath) {
        super(context, chnCount);
        mChnCount = chnCount;
        mContext = context;
        createPlayer(new LocalVideoPlayerAttribute());
        // The id from RegUser(this) is the user id passed to every later FunSDK call here, so it
        // must be set before start() or seekToTime() run.
        mPlayerAttribute._userId = FunSDK.RegUser(this);
        ((LocalVideoPlayerAttribute)mPlayerAttribute).filePath = filePath;
    }

    public void start() {
        LocalVideoPlayerAttribute attr = (LocalVideoPlayerAttribute) mVideo.GetObject(0);
        if (attr != null) {
            // A non-zero handle means the file is already open, so this call goes to pause(0)
            // rather than opening the file a second time.
            if (attr.lPlayHandle != 0) {
                pause(0);
            } else if (attr.filePath != null) {
                attr.lPlayHandle = FunSDK.MediaLocRecordPlay(mPlayerAttribute._userId, ((LocalVideoPlayerAttribute)mPlayerAttribute).filePath, mVideo.GetView(0, FishEyeVidType.GENERAL_VIDEO), 0);
                FunSDK.SetIntAttr(attr.lPlayHandle, 10012, 100);
                attr.nPause = 0;
                super.start(0);
            }
        }
    }

    public void pause() {
        super.pause(0);
    }

    public void stop() {
        super.stop(0);
    }

    /**
     * With an open handle this seeks in place. Otherwise it opens the file on view 0 and clears
     * the pause flag, without calling super.start(0).
     */
    public void seekToTime(int time) {
        if (mPlayerAttribute.lPlayHandle != 0) {
            FunSDK.MediaSeekToTime(mPlayerAttribute.lPlayHandle, time, 0, 0);
        } else {
            mPlayerAttribute.lPlayHandle = FunSDK.MediaLocRecordPlay(mPlayerAttribute._userId, ((LocalVideoPlayerAttribute)mPlayerAttribute).filePath, mVideo.GetView(0, FishEyeVidType.GENERAL_VIDEO), 0);
            FunSDK.SetIntAttr(mPlayerAttribute.lPlayHandle, 10012, 100);
            mPlayerAttribute.nPause = 0;
        }
    }

    @Override
    public void onPlayerError(PlayVideoWnd playVideoWnd, int errorCode) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
        case 5501: {
            // A positive seq is used as a time to seek to once the file has reported its range.
            mStartTime = msg.arg2;
            mEndTime = msgContent.arg3;
            if (msgContent.seq > 0) {
                FunSDK.MediaSeekToTime(mPlayerAttribute.lPlayHandle, msgContent.seq, 0, 0);
            }
        }
            break;
        case 5508: {
            // Handled only when the player state is 0 and the text has at least two
            // space-separated parts. The first part is split on '-' and the second on ':' before
            // both go to the listener, and the full text sets the channel 0 time.
            String[] str = msgContent.str.split(" ");
            if (str != null && str.length >= 2 && getPlayState(0) == 0) {
                String[] time = str[0].split("-");
                String[] second = str[1].split(":");
                if (mPlayInfoLs != null) {
                    mPlayInfoLs.onPlayInfo(time, second);
                }
                mVideo.setChnTime(0, TimeUtils.getTimeFromPlayInfo(msgContent.str));
            }
        }

            break;
        case 5511: {
            Log.e("", "");
        }
            break;
        default:
            break;
        }
        return super.OnFunSDKResult(msg, msgContent);
    }

    @Override
    public void onSendMsg(int flag) {
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    /**
     * The difference is narrowed to int; for a start of 1000 and an end of 4600 it returns 3600.
     */
    public int getTotalTimes() {
        return (int) (mEndTime - mStartTime);
    }

    public void setOnPlayInfoListener(OnPlayInfoListener listener) {
        mPlayInfoLs = listener;
    }
}
