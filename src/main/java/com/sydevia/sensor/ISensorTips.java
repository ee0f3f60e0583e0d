/*
 * Contract for turning a sensor status JSON string into tip text.
 */
package com.sydevia.sensor;

public interface ISensorTips {
    String getTips(String json);

}
