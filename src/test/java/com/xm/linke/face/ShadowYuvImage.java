// Stand-in for the platform's native JPEG encoder behind android.graphics.YuvImage, which Robolectric
// lacks: the NV21 frame of the camera preview is turned into ARGB and written as a JPEG through Bitmap.
package com.xm.linke.face;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Robolectric shadow whose compressToJpeg turns the requested rect of an NV21 frame into ARGB
 * pixels and writes the JPEG through Bitmap.compress.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        // Only NV21 is handled; any other format returns false with nothing written.
        if (real.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] yuv = real.getYuvData();
        int width = real.getWidth(), frame = width * real.getHeight();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                int px = rect.left + x, py = rect.top + y;
                int lum = yuv[py * width + px] & 0xff;
                // After frame luma bytes, NV21 keeps one V,U byte pair per 2x2 block. Row py/2 and
                // px rounded down to even pick the pair: pixel (5, 3) of a 640-wide frame reads at
                // frame + 640 + 4.
                int uv = frame + (py / 2) * width + (px & ~1);
                int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
                // BT.601 YUV to RGB; clip rounds each channel and keeps it in 0..255 before it is
                // shifted into place.
                argb[y * rect.width() + x] = 0xff000000 | clip(lum + 1.402f * v) << 16
                        | clip(lum - 0.344f * u - 0.714f * v) << 8 | clip(lum + 1.772f * u);
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clip(float c) {
        return Math.max(0, Math.min(255, Math.round(c)));
    }
}
