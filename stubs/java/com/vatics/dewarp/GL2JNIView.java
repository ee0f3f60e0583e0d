// Stand-in for the vendor's Vatics hardware-fisheye renderer: a plain SurfaceView that draws nothing.
package com.vatics.dewarp;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.SurfaceView;

/**
 * The video SDK renders hardware-dewarped fisheye streams into this view. The gyroscope turns the
 * view while the player has it registered; with nothing drawn there is nothing to turn.
 */
public class GL2JNIView extends SurfaceView implements SensorEventListener {

    /** Dewarp modes of a fisheye picture. */
    public enum FecType {
        GENERAL_180VR, GENERAL_360VR
    }

    /** True while the view keeps scrolling by itself (G-sensor off); false while the sensor steers it. */
    private boolean mAlwaysScroll = true;

    public GL2JNIView(Context context) {
        super(context);
    }

    public void setAlwaysScroll(boolean alwaysScroll) {
        mAlwaysScroll = alwaysScroll;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
    }
}
