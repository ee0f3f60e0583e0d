package com.sydevia.manager;

/**视频缩放管理类*/
public class VideoScaleManager {

}
