/*
 * Tip handler that returns null for any JSON input.
 */
package com.sydevia.sensor;

public class SensorWaterImmersion implements ISensorTips  {

    @Override
    public String getTips(String json) {
        return null;
    }
}
