package com.sydevia.data;

/**
 * App event posted on the default EventBus. Ids in use: 1 a device was added (devId: its serial;
 * the device list scrolls to it), 2 a device's settings were saved (devId: its serial), 3 the
 * account must log in again.
 */
public class MessageEvent {
    public int messageId;
    public String devId;

    public MessageEvent(int messageId) {
        this(messageId, null);
    }

    public MessageEvent(int messageId, String devId) {
        this.messageId = messageId;
        this.devId = devId;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getDevId() {
        return devId;
    }
}
