package com.sydevia.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

/**
 * Intercom with one device. Half duplex: the phone talks while the button is held and the
 * device's voice is off meanwhile. Double direction: one link carries both ways; the phone's
 * microphone (uploadTalk) and the device's voice (doubleDirectionSound) are switched apart.
 * Results are TALK_SUCCESS or TALK_FAILED.
 */
public class TalkManager implements IFunSDKResult {
    public static final int TALK_SUCCESS = 17;
    public static final int TALK_FAILED = 18;
    /** OnVoiceOperateResult type of the device's voice. */
    public static final int VOICE_DEVICE_SOUND = 1;

    private static final int SAMPLE_RATE = 8000;

    private final String mDevId;
    private final OnTalkButtonListener mListener;
    private final int mUserId;
    private int mTalkHandle;
    private boolean mLinked;
    private int mVolume = 100;
    private volatile Thread mTalkThread;

    public interface OnTalkButtonListener {
        boolean isPressed();

        void onUpdateUI();

        void OnCreateLinkResult(int result);

        void OnCloseTalkResult(int result);

        void OnVoiceOperateResult(int type, int result);
    }

    public TalkManager(String devId, OnTalkButtonListener listener) {
        mDevId = devId;
        mListener = listener;
        mUserId = FunSDK.RegUser(this);
    }

    public void startTalkByHalfDuplex() {
        link();
        FunSDK.MediaSetSound(mTalkHandle, 0, 0);
        uploadTalk(true);
    }

    public void stopTalkByHalfDuplex() {
        stopTalkThread();
        sendStopTalkCommand();
    }

    /** Opens the two-way link; upload: the microphone is sent at once. */
    public void startTalkByDoubleDirection(boolean upload) {
        link();
        FunSDK.MediaSetSound(mTalkHandle, mVolume, 0);
        uploadTalk(upload);
    }

    public void stopTalkByDoubleDirection() {
        stopTalkThread();
        sendStopTalkCommand();
    }

    /** The device's voice on the link: 100 on, 0 off. */
    public void doubleDirectionSound(int volume) {
        mVolume = volume;
        if (mTalkHandle == 0) {
            mListener.OnVoiceOperateResult(VOICE_DEVICE_SOUND, TALK_FAILED);
            return;
        }
        int ret = FunSDK.MediaSetSound(mTalkHandle, volume, 0);
        mListener.OnVoiceOperateResult(VOICE_DEVICE_SOUND, ret >= 0 ? TALK_SUCCESS : TALK_FAILED);
    }

    /** Starts or stops sending the phone's microphone on the link. */
    public void uploadTalk(boolean upload) {
        if (!upload) {
            stopTalkThread();
        } else if (mTalkThread == null && mTalkHandle != 0) {
            mTalkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    record();
                }
            }, "TalkManager-" + mDevId);
            mTalkThread.start();
        }
    }

    public void stopTalkThread() {
        Thread t = mTalkThread;
        mTalkThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /** Ends the link: the device stops talking. */
    public void sendStopTalkCommand() {
        if (mTalkHandle != 0) {
            FunSDK.MediaStop(mTalkHandle);
            mTalkHandle = 0;
            mLinked = false;
            mListener.OnCloseTalkResult(TALK_SUCCESS);
            mListener.onUpdateUI();
        }
    }

    private void link() {
        if (mTalkHandle == 0) {
            mTalkHandle = FunSDK.DevStarTalk(mUserId, mDevId, 0);
        }
    }

    /** The microphone thread: 8 kHz 16-bit mono, sent as it comes. */
    private void record() {
        int size = Math.max(640, AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
        } catch (RuntimeException e) {
            if (recorder != null) {
                recorder.release();
            }
            mTalkThread = null;
            return;
        }
        byte[] buf = new byte[640];
        while (mTalkThread == Thread.currentThread()) {
            int n = recorder.read(buf, 0, buf.length);
            if (n > 0 && mLinked) {
                FunSDK.DevSendTalkData(mTalkHandle, buf, n);
            } else if (n <= 0) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        recorder.stop();
        recorder.release();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what == 5502 && ex.sender == mTalkHandle) {
            mLinked = msg.arg1 >= 0;
            if (!mLinked) {
                stopTalkThread();
                mTalkHandle = 0;
            }
            mListener.OnCreateLinkResult(mLinked ? TALK_SUCCESS : TALK_FAILED);
            mListener.onUpdateUI();
        }
        return 0;
    }
}
