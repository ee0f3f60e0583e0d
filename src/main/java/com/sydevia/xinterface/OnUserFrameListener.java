package com.sydevia.xinterface;

/**
 * isI is an int flag, not a boolean, so callers must pass 1 or 0.
 */
public interface OnUserFrameListener {

    /**
     * 上层用户，隔帧处理方法回调
     * 
     * isI 是否为I帧数据。 1为I帧， 0为P帧
     */
    void onFrameCallBack(int isI);
}
