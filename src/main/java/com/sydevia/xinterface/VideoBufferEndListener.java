/*
 * A single callback that receives a MsgContent when video buffering has ended.
 */
package com.sydevia.xinterface;

import com.lib.MsgContent;

/**
 * 用于在缓冲完成后对播放画面进行修正更新
 */
public interface VideoBufferEndListener {
    void videoBufferEnd(MsgContent msgContent);
}
