// Stand-in for the vendor SDK struct SDK_FishEyeFrameHW: lens frame of a hardware-dewarped (frame type 3) fish-eye camera.
package com.lib.sdk.struct;

public class SDK_FishEyeFrameHW extends SDK_FishEyeFrame {
}
