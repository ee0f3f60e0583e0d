/*
 * A single no-argument callback for the end of video playback.
 */
package com.sydevia.xinterface;

public interface VideoPlayEndListener {
    void onPlayEnd();
}
