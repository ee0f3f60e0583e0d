/*
 * A single no-argument callback asking for the playback or live surface controls to be updated.
 */
package com.sydevia.xinterface;

public interface OnUpdateSurfaceViewListener {

	/**
	 * 通知SurfaceView修改回放或者直播的播放控件
	 */
	void updateCallBack();
}
