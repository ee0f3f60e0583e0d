package com.xm.device.idr.entity;

import android.content.Context;
import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.main.MyApplication;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.define.Log;

/**
 * Opens the live stream of a woken door bell before its screen is shown, without a view. The
 * live screen takes over the handle (getPreviewHandle); what the stream reported is kept in
 * Define: buffer end state 1 once the first picture is ready, and the fish-eye frame as
 * "<frame type>___<getFishFrame text>".
 */
public class PreloadReview implements IFunSDKResult, Comparable<PreloadReview> {
    private static long sOrder;

    private String mSN;
    private int mUserId;
    private int mPreviewHandle;
    private long mOrder;

    public PreloadReview(String sn) {
        mSN = sn;
        mOrder = ++sOrder;
        mUserId = FunSDK.RegUser(this);
    }

    public String getSN() {
        return mSN;
    }

    public int getPreviewHandle() {
        return mPreviewHandle;
    }

    public void preload() {
        Define.putBufferEndState(context(), mSN, 0);
        Define.putFishFrame(context(), mSN, "");
        mPreviewHandle = FunSDK.MediaRealPlay(mUserId, mSN, 0, 0, null, 0);
        Log.preloadLog(mSN + "_preload_" + mPreviewHandle);
    }

    /**
     * Closes the stream, unless the live screen has taken it.
     */
    public void stop() {
        if (mPreviewHandle != 0) {
            FunSDK.MediaStop(mPreviewHandle);
            mPreviewHandle = 0;
        }
    }

    /**
     * Releases the handle only; a stream handed to the live screen keeps playing.
     */
    public void onDestroy() {
        FunSDK.UnRegUser(mUserId);
    }

    /**
     * Older preloads come first: 1 when this one was made after the other.
     */
    @Override
    public int compareTo(PreloadReview other) {
        return Long.compare(mOrder, other.mOrder);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5501:
                // the bell could not be reached: there is nothing to hand over
                if (msg.arg1 < 0) {
                    stop();
                }
                break;
            case 5517:
                Define.putBufferEndState(context(), mSN, 1);
                break;
            case 5526:
                if (ex.pData != null && ex.pData.length > 8) {
                    byte[] frame = new byte[ex.pData.length - 8];
                    System.arraycopy(ex.pData, 8, frame, 0, frame.length);
                    Define.putFishFrame(context(), mSN, msg.arg2 + "___" + msg.arg2 + ":" + toHex(frame));
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * The frame kept by a preload, "<frame type>:<struct bytes as hex>" (3 hardware, 4 software,
     * 5 other dewarping); null for any other text.
     */
    public static SDK_FishEyeFrame getFishFrame(String text) {
        int colon = text == null ? -1 : text.indexOf(':');
        if (colon <= 0) {
            return null;
        }
        SDK_FishEyeFrame frame;
        switch (text.substring(0, colon)) {
            case "3":
                frame = new SDK_FishEyeFrameHW();
                break;
            case "4":
                frame = new SDK_FishEyeFrameSW();
                break;
            case "5":
                frame = new SDK_FishEyeFrameCM();
                break;
            default:
                return null;
        }
        String hex = text.substring(colon + 1);
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        G.BytesToObj(frame, data);
        return frame;
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Context context() {
        return MyApplication.getInstance();
    }
}
