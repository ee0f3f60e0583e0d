// Stand-in for the vendor's player window library: the kind of picture a stream or image carries.
package com.ui.media;

/**
 * GENERAL_VIDEO: ordinary video. GENERAL_180VR / GENERAL_360VR: fisheye the app dewarps in
 * software (VRSoftGLView). FISHEYE_180VR / FISHEYE_360VR: fisheye for the hardware dewarp
 * renderer (GL2JNIView).
 */
public enum FishEyeVidType {
    GENERAL_VIDEO, GENERAL_180VR, GENERAL_360VR, FISHEYE_180VR, FISHEYE_360VR
}
