// Stand-in for the vendor SDK helper SquareVideoJsonParse: reads the video-square server's video
// information, {"Title":"Sunset over the bay", ...}.
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;

public class SquareVideoJsonParse {

    /** The video, or null when the text is empty or not such an object. */
    public static SquareVideo getLiveVideoInfo(String json) {
        if (StringUtils.isStringNULL(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, SquareVideo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
