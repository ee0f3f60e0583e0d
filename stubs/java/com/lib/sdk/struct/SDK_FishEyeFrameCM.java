// Stand-in for the vendor SDK struct SDK_FishEyeFrameCM: lens frame of a distortion-corrected (frame type 5) fish-eye camera.
package com.lib.sdk.struct;

public class SDK_FishEyeFrameCM extends SDK_FishEyeFrame {
}
