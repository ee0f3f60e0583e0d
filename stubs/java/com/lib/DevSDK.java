// Stand-in for the vendor SDK class com.lib.DevSDK: encoder arithmetic for the video settings (bit rate for a
// resolution/quality/frame rate, highest main-stream frame rate, what the sub stream can still have).
package com.lib;

public class DevSDK {
    /**
     * Capture sizes by resolution index (the bit of a resolution mask): D1, HD1, BCIF, CIF, QCIF, VGA, QVGA,
     * SVCD, QQVGA, ND1, 960H, 720P, 960P, UXGA, 1080P, WUXGA, 2.5M, 3M, 5M.
     */
    static final int[][] SIZES = {
            {704, 576}, {704, 288}, {352, 576}, {352, 288}, {176, 144}, {640, 480}, {320, 240}, {480, 480},
            {160, 128}, {240, 192}, {928, 576}, {1280, 720}, {1280, 960}, {1600, 1200}, {1920, 1080},
            {1920, 1200}, {1872, 1408}, {2048, 1536}, {2592, 1944}};
    private static final int MAX_FPS = 25;

    static long pixels(int res) {
        int[] s = SIZES[Math.max(0, Math.min(SIZES.length - 1, res))];
        return (long) s[0] * s[1];
    }

    /**
     * Bit rate in kbit/s: 0.06 bit per pixel at the best quality (6) down to 30% of it at quality 1, 60% of
     * that for H.265 (compression 8); a long GOP (over 2 s) saves another 10%.
     */
    public static int GetDefaultBitRate(int compression, int res, int quality, int gop, int fps, int reserved, int devType) {
        double q = 0.3 + 0.7 * (Math.max(1, Math.min(6, quality)) - 1) / 5.0;
        double rate = pixels(res) * Math.max(1, fps) * 0.06 * q / 1000.0;
        if (compression == 8) {
            rate *= 0.6;
        }
        if (gop > 2) {
            rate *= 0.9;
        }
        return (int) Math.max(64, Math.round(rate));
    }

    /** Highest main-stream frame rate at res that leaves the smallest allowed sub stream 1 frame per second. */
    public static int GetMainMaxRate(int maxEncPower, int subResMask, int res, int reserved) {
        long reserve = Long.MAX_VALUE;
        for (int i = 0; i < SIZES.length; i++) {
            if ((subResMask & (1 << i)) != 0) {
                reserve = Math.min(reserve, pixels(i));
            }
        }
        long left = maxEncPower - (reserve == Long.MAX_VALUE ? 0 : reserve);
        return (int) Math.max(1, Math.min(MAX_FPS, left / pixels(res)));
    }

    /**
     * params: [0] encode power, [1] sub resolutions allowed with the main one (mask), [2] main resolution,
     * [3] main fps, [4] sub resolution, [5] sub fps. Fits [4] and [5] into what the main stream leaves;
     * returns 1 when the sub stream gets at least 1 fps, else 0.
     */
    public static int CheckSubResRate(int[] params) {
        long left = params[0] - pixels(params[2]) * params[3];
        int res = params[4];
        if ((params[1] & (1 << res)) == 0 || left / pixels(res) < 1) {
            res = -1;
            for (int i = 0; i < SIZES.length; i++) {
                if ((params[1] & (1 << i)) != 0 && left / pixels(i) >= 1 && (res < 0 || pixels(i) > pixels(res))) {
                    res = i;
                }
            }
        }
        if (res < 0) {
            return 0;
        }
        params[4] = res;
        params[5] = (int) Math.max(1, Math.min(Math.min(MAX_FPS, Math.max(1, params[5])), left / pixels(res)));
        return 1;
    }
}
