/*
 * Mutable holder of one environment sensor's status values as public fields.
 */
package com.sydevia.sensor;

public class SensorEnvironmentBean {

    public String DevID;
    public int DevType;
    public int DevStatus;
    public int DevBright;
    public int DevTemp;
    public int DevWet;
    public int DevBatt;
}
