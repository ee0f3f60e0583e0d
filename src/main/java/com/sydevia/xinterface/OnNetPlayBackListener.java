package com.sydevia.xinterface;

/**
 * Playback callbacks: four boolean queries on list display, seek position and abnormal playback,
 * plus seek and live events.
 */
public interface OnNetPlayBackListener {

	/**
	 * 回滚播放本地录像文件列表是否显示返回值要求是非空
	 * 
	 * @return
	 */
	boolean isSortFileShow();
	
	/**
	 * 回放文件播放是否倒播，判断是否是第一帧，第一帧则不在播放，给个播放完成回调，回调给LoopPlay控制是否播放
	 */
	boolean isSeekToFirstPlay();
	
	/**
	 * @param type ： 回放的文件类型
	 * @param size : 回滚的录像文件的大小
	 */
	void onSeekToTime(Class<?> type, int size);
	
	/**
	 * 开始直播画面
	 */
    void onLive(boolean isLocalFileList);
    
    /**
     * 回滚是否是异常文件播放
     * @return
     */
    boolean isUnNormalPlay();

    /**
     * 是否播放到最后一帧
     * @return
     */
    boolean isSeekToLastPlay();
}
