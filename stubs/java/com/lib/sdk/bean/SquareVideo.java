// Stand-in for the vendor SDK bean SquareVideo (a video-square item, read by SquareVideoJsonParse).
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SquareVideo {
    private String title;

    @JSONField(name = "Title")
    public String getTitle() {
        return title;
    }

    @JSONField(name = "Title")
    public void setTitle(String title) {
        this.title = title;
    }
}
