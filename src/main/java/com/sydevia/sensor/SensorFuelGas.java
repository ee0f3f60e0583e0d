package com.sydevia.sensor;

/**
 * Gas sensor: like the water sensor it only raises alarms and has no status reading, so it has no
 * tip.
 */
public class SensorFuelGas implements ISensorTips {

    @Override
    public String getTips(String json) {
        return null;
    }
}
