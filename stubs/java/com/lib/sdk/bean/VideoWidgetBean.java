// Stand-in for the vendor SDK bean VideoWidgetBean (device JSON "AVEnc.VideoWidget"):
// {"ChannelTitle":{"Name":"Front door"}}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class VideoWidgetBean {
    /** Title shown on the video. */
    private ChannelTitleBean channelTitle = new ChannelTitleBean();

    @JSONField(name = "ChannelTitle")
    public ChannelTitleBean getChannelTitle() {
        return channelTitle;
    }

    @JSONField(name = "ChannelTitle")
    public void setChannelTitle(ChannelTitleBean channelTitle) {
        this.channelTitle = channelTitle;
    }

    public static class ChannelTitleBean {
        private String name;

        @JSONField(name = "Name")
        public String getName() {
            return name;
        }

        @JSONField(name = "Name")
        public void setName(String name) {
            this.name = name;
        }
    }
}
