/*
 * Media entry for the time-grouped list that adds fisheye, playable and edit-mode selection flags
 * to ItemBean, all false until set.
 */
package com.sydevia.fragment.mediafragment.timeheaderrecycler;

/**
 * 媒体文件的实体类
 * 在itembean的基础上增加了三个字段
 */

public class MediaItemBean extends ItemBean {
    public boolean isFish = false;//是否是鱼眼文件
    public boolean canPlay = false;//是否能播放
    public boolean checked = false;//在编辑状态下，是否已经被选中，(主要用于展示)

    public MediaItemBean(String path) {
        super(path);
    }
}
