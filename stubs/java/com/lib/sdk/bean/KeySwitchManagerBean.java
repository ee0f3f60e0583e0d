// Stand-in for the vendor SDK bean KeySwitchManagerBean (device JSON "Consumer.KeySwitchManager"):
// {"ShortPress":{"Enable":true,"HintTone":true,"RecordEnable":false,"SnapEnable":true,"MessagePushEnable":true},
//  "LongPress":{"Enable":true,"HintTone":true,"RecordEnable":false,"SnapEnable":false,"ApEnable":true}}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class KeySwitchManagerBean {
    /** What a short press of the bell key does. */
    private ShortPressBean shortPress = new ShortPressBean();
    /** What a long press of the bell key does. */
    private LongPressBean longPress = new LongPressBean();

    @JSONField(name = "ShortPress")
    public ShortPressBean getShortPress() {
        return shortPress;
    }

    @JSONField(name = "ShortPress")
    public void setShortPress(ShortPressBean shortPress) {
        this.shortPress = shortPress;
    }

    @JSONField(name = "LongPress")
    public LongPressBean getLongPress() {
        return longPress;
    }

    @JSONField(name = "LongPress")
    public void setLongPress(LongPressBean longPress) {
        this.longPress = longPress;
    }

    /** What both presses have: the key works, a tone sounds, a recording or a picture is made. */
    public static class PressBean {
        private boolean enable;
        private boolean hintTone;
        private boolean recordEnable;
        private boolean snapEnable;

        @JSONField(name = "Enable")
        public boolean isEnable() {
            return enable;
        }

        @JSONField(name = "Enable")
        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        @JSONField(name = "HintTone")
        public boolean isHintTone() {
            return hintTone;
        }

        @JSONField(name = "HintTone")
        public void setHintTone(boolean hintTone) {
            this.hintTone = hintTone;
        }

        @JSONField(name = "RecordEnable")
        public boolean isRecordEnable() {
            return recordEnable;
        }

        @JSONField(name = "RecordEnable")
        public void setRecordEnable(boolean recordEnable) {
            this.recordEnable = recordEnable;
        }

        @JSONField(name = "SnapEnable")
        public boolean isSnapEnable() {
            return snapEnable;
        }

        @JSONField(name = "SnapEnable")
        public void setSnapEnable(boolean snapEnable) {
            this.snapEnable = snapEnable;
        }
    }

    public static class ShortPressBean extends PressBean {
        private boolean messagePushEnable;

        @JSONField(name = "MessagePushEnable")
        public boolean isMessagePushEnable() {
            return messagePushEnable;
        }

        @JSONField(name = "MessagePushEnable")
        public void setMessagePushEnable(boolean messagePushEnable) {
            this.messagePushEnable = messagePushEnable;
        }
    }

    public static class LongPressBean extends PressBean {
        /** Long press switches the device to access-point mode. */
        private boolean apEnable;

        @JSONField(name = "ApEnable")
        public boolean isApEnable() {
            return apEnable;
        }

        @JSONField(name = "ApEnable")
        public void setApEnable(boolean apEnable) {
            this.apEnable = apEnable;
        }
    }
}
