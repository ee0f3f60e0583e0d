package com.sydevia.xinterface;

/**
 * 本地录像或者抓图保存回调函数
 * 
 */
public interface OnMediaSaveListener {

    /**
     * 本地录像或者抓图保存回调函数
     * @param type 媒体类型
     * @param filePath 媒体文件路径
     * @param ID  监控点对应的管理器监听器
     */
    void onMediaSave(int type, String filePath, int ID);
}
