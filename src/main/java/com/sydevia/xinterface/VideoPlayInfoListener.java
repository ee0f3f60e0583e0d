/*
 * A single callback that receives an Android Message together with its MsgContent during playback.
 */
package com.sydevia.xinterface;

import android.os.Message;

import com.lib.MsgContent;

/**
 * 用于更新在播放时获取的画面信息
 */
public interface VideoPlayInfoListener {
    void OnPlayInfo(Message msg, MsgContent msgContent);
}
