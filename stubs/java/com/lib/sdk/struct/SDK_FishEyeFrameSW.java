// Stand-in for the vendor SDK struct SDK_FishEyeFrameSW: lens frame of a software-dewarped (frame type 4) fish-eye camera.
package com.lib.sdk.struct;

public class SDK_FishEyeFrameSW extends SDK_FishEyeFrame {
}
