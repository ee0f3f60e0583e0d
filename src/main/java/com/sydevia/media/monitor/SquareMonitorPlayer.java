/*
 * Plays one video stream identified by a uuid through FunSDK.MediaByVideoId, rather than by a
 * device id. The constructor registers the player with FunSDK and stores the uuid on its
 * attribute, and start opens the stream on window 0. A hardware decoder error of -5 rebuilds the
 * window's view after 500 ms. restart then reopens the stream another 500 ms later, but only while
 * the context is the top activity.
 */
package com.sydevia.media.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.utils.XUtils;
import com.ui.media.PlayVideoWnd;
import com.ui.media.PlayerAttribute;
import com.sydevia.media.XMMediaPlayer;
import com.sydevia.xinterface.VideoBufferEndListener;

public class SquareMonitorPlayer extends XMMediaPlayer<PlayerAttribute> {

    private Context mContext;

    /**
     * 构造函数
     *
     * @param context     上下文
     * @param openWndSize 打开窗口索引数量
     * @param layout      窗口布局
     */
    public SquareMonitorPlayer(Context context, int openWndSize, String uuid,
                               ViewGroup layout) {
        super(context, openWndSize, layout);
        mContext = context;
        createPlayer(new SquareMonitorPlayerAttribute());

        mPlayerAttribute._userId = FunSDK.RegUser(this);
        ((SquareMonitorPlayerAttribute)mPlayerAttribute).uuid = uuid;
    }

    public void start() {
        mPlayerAttribute.nStreamType = 0;
        mPlayerAttribute.nPause = 0;
        // Always uses stream type 0; the new handle is bound to window 0's view before the base
        // start(0) runs.
        mPlayerAttribute.lPlayHandle = FunSDK.MediaByVideoId(
                mPlayerAttribute._userId, ((SquareMonitorPlayerAttribute)mPlayerAttribute).uuid, mVideo.GetView(0), 0);
        mPlayerAttribute.nPause = 0;
        super.start(0);
    }

    @Override
    public void onSendMsg(int msgID) {

    }

    @Override
    public void onPlayerError(PlayVideoWnd playWnd, int result) {
        // 硬解码失败时切换到软解码
        if (result == -5) {
            // The tag must hold the window index as an Integer; the switch runs in mHandler 500 ms
            // later.
            int index = (Integer) playWnd.getTag();
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = index;
            mHandler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * Every message, whatever its what value, stops the indexed window, rebuilds its view and
     * schedules restart.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(mContext, "很抱歉，您的手机不支持硬解码该分辨率视频，为您切换到软解码", Toast.LENGTH_SHORT).show();
            stop(msg.arg1);
            mVideo.DestorySurfaceView(msg.arg1);
            mVideo.createPlayerView(msg.arg1, SquareMonitorPlayer.this, 0);
            SquareMonitorPlayer.this.restart();
        }
    };

    private void restart() {
        // The Handler binds to the calling thread's looper, and the reopen is skipped if the
        // context is no longer the top activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (XUtils.isTopActivity(mContext)) {
                    mPlayerAttribute.nStreamType = 0;
                    mPlayerAttribute.nPause = 0;
                    mPlayerAttribute.lPlayHandle = FunSDK.MediaByVideoId(
                            mPlayerAttribute._userId, ((SquareMonitorPlayerAttribute)mPlayerAttribute).uuid, mVideo.GetView(0), 0);
                    mPlayerAttribute.nPause = 0;
                    SquareMonitorPlayer.this.restart(0);
                }
            }
        }, 500);
    }

    /**
     * 设置通道窗口播放过程中播放Buffer数据获取监听器.
     *
     * @param BufferEndListener Buffer数据缓冲完成回调事件监听器.
     */
    public void setVideoBufferEndListener(VideoBufferEndListener BufferEndListener) {
        this.mBufferEndListener = BufferEndListener;
    }

}
