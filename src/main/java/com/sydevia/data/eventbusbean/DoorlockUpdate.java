package com.sydevia.data.eventbusbean;

/**
 * Posted on the default EventBus when the door locks linked to a device change. noDoorlock is
 * true when the device has none left.
 */
public class DoorlockUpdate {
    public String devId;
    public boolean noDoorlock;

    public DoorlockUpdate(String devId, boolean noDoorlock) {
        this.devId = devId;
        this.noDoorlock = noDoorlock;
    }
}
