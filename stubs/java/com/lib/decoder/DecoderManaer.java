// Stand-in for the vendor SDK class com.lib.decoder.DecoderManaer: switches the players between hardware and
// software decoding.
package com.lib.decoder;

public class DecoderManaer {
    private static boolean sHardDecode = true;

    public static void SetEnableHDec(boolean enable) {
        sHardDecode = enable;
    }

    public static boolean IsEnableHDec() {
        return sHardDecode;
    }
}
