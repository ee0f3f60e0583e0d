/*
 * Helpers for Android image data: decoding a file at a reduced sample size, shrinking bitmaps,
 * reading pixels out as int or byte arrays, and converting between packed ARGB ints and 3-byte RGB
 * or BGR byte layouts. decodeBitmap and bitmapPixelsCollect both pick a reduction step by the same
 * inSample rule; bitmapPixelsCollect then reads the full pixel array through getBitmapPixelsData
 * and keeps one pixel per block. The conversion helpers hold no state and each returns a new
 * array.
 */
package com.xm.linke.face.detect.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.nio.ByteBuffer;

public class BitmapUtils {

    /**
     * 根据文件路径解析图片.
     */
    public static Bitmap decodeBitmap(String path) {
        Bitmap bitmap = null;
        // An empty or null path returns null without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return bitmap;
        }
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        // The first pass only fills outWidth and outHeight in op, so its return value is not a
        // usable bitmap; the second pass reuses the same options with the computed sample size.
        op.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(path, op); // 获取尺寸信息
        // 获取比例大小
        op.inSampleSize = calculateInSampleSize(op, 480, 720);
        // 根据比例大小获取实际图片大小
        op.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, op);
        return bitmap;
    }

    /**
     * Both source sides are divided by the larger requested side, not by their own, and the larger
     * rounded ratio wins; e.g. a 2000x3000 file against 480x720 gives round(3000/720)=4 and
     * round(2000/720)=3, so 4. Within both limits the result stays 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int largerReq= reqHeight;

            if(reqHeight>reqWidth){
                largerReq=reqHeight;
            }else{
                largerReq=reqWidth;
            }
            // Calculate ratios of height and width to the larger requested
            // dimension
            final int heightRatio = Math.round((float) height / (float) largerReq);
            final int widthRatio = Math.round((float) width / (float) largerReq);
            // Choose the larger ratio as inSampleSize value.
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static int calculateInSampleSize(int srcWidth,int srcHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            int verhalten= reqHeight;

            if(reqHeight>reqWidth){
                verhalten=reqHeight;
            }else{
                verhalten=reqWidth;
            }
            // Calculate ratios of height and width to the larger requested
            // dimension
            final int heightRatio = Math.round((float) srcHeight / (float) verhalten);
            final int widthRatio = Math.round((float) srcWidth / (float) verhalten);
            // Choose the larger ratio as inSampleSize value.
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Returns one ARGB int per pixel in row-major order with a stride equal to the width; a null
     * or recycled bitmap yields an empty array.
     */
    public static int[] getBitmapPixelsData(Bitmap bitmap) {
        int pixels[] = new int[0];
        if (bitmap != null && !bitmap.isRecycled()) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }
        return pixels;
    }

    /**
     * Copies the raw pixel memory, so the byte layout and size follow the bitmap's own Config
     * rather than a fixed ARGB order.
     */
    public static byte[] getBitmapPixelsData2(Bitmap bitmap) {
        assert (bitmap != null);
        int bytes = bitmap.getByteCount();
        ByteBuffer buffer = ByteBuffer.allocate(bytes); //Create a new buffer
        bitmap.copyPixelsToBuffer(buffer); //Move the byte data to the buffer
        return buffer.array();
    }

    /**
     * argb 转换为 rgb
     */
    public static int[] argb2rgb(final int[] argb) {
      	int[] rgb=new int[argb.length];

      	for (int i=0;i<argb.length;i++) {
            int color=argb[i];
            int r=Color.red(color);
            int g=Color.green(color);
            int b=Color.blue(color);
            // Color.rgb forces alpha to 0xFF, so every output pixel is opaque while its colour is
            // kept.
            rgb[i]=Color.rgb(r, g, b);
        }
        return rgb;
    }

    /**
     * Packs three bytes per pixel in blue, green, red order and drops alpha; the output is three
     * times the pixel count.
     */
    public static byte[] argb2bgr(final int[] argb) {
        byte rgb[] = new byte[argb.length * 3];
        for (int i = 0, len = argb.length; i < len; i++) {
            rgb[i * 3] = (byte) Color.blue(argb[i]); // BGR顺序，红和蓝交换
            rgb[i * 3 + 1] = (byte) Color.green(argb[i]);
            rgb[i * 3 + 2] = (byte) Color.red(argb[i]); // BGR顺序，红和蓝交换
        }
        return rgb;
    }

    /**
     * Swaps the first and third byte of each 3-byte group; if the length is not a multiple of 3,
     * the leftover tail bytes stay zero.
     */
    public static byte[] rgb2bgr(byte[] rgb) {
    	int size=rgb.length;
    	byte[] bgr=new byte[size];
    	for(int i=0;i<rgb.length/3;i++)
    	{
    		bgr[i*3]=rgb[i*3+2];
    		bgr[i*3+1]=rgb[i*3+1];
    		bgr[i*3+2]=rgb[i*3];
    	}
    	return bgr;
    }

    /**
     * Reads each 4-byte group as A,R,G,B and writes B,G,R, dropping the byte at offset 0; bytes
     * past the last full group are ignored.
     */
    public static byte[] argb2bgr(byte[] argb) {
        int size = argb.length * 3 / 4;
        byte[] bgr = new byte[size];
        for (int i = 0; i < argb.length / 4; i++) {
            bgr[i * 3] = argb[i * 4 + 3];  //b
            bgr[i * 3 + 1] = argb[i * 4 + 2]; //g
            bgr[i * 3 + 2] = argb[i * 4 + 1]; //r
        }
        return bgr;
    }

    /**
     * 像素点转换为 rgb byte数据
     */
    public static byte[] pixels2rgb(final int[] pixels) {
        // Same 3-byte packing as argb2bgr but in red, green, blue order, which rgb2pixel reverses.
        byte rgb[] = new byte[pixels.length * 3];
        for (int i = 0, len = pixels.length; i < len; i++) {
            int color = pixels[i];
            rgb[i * 3] = (byte) Color.red(color);
            rgb[i * 3 + 1] = (byte) Color.green(color);
            rgb[i * 3 + 2] = (byte) Color.blue(color);
        }
        return rgb;
    }

    /**
     * rgb byte数据 转换为像素点数组
     */
    public static int[] rgb2pixel(byte[] rgb) {

        int[] pixels = new int[rgb.length / 3];
        for (int i = 0; i < pixels.length; i++) {
            byte r = rgb[i * 3];
            byte g = rgb[i * 3 + 1];
            byte b = rgb[i * 3 + 2];
            // bytes are signed, mask to 0..255 before packing
            pixels[i] = Color.rgb(r & 0xFF, g & 0xFF, b & 0xFF);
        }
        return pixels;
    }
    
    /**
     * detectSize is a divisor: below 1 the bitmap is returned as is; otherwise both sides shrink
     * by it, unless either result would fall under 200, in which case the divisor is reset so the
     * width becomes 200; e.g. 1280x720 with 4 would give 320x180, so the divisor becomes 6.4 and
     * the output is about 200x113.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, float detectSize) {
        // 按比例缩小图片，缩小后宽或高小于200时以宽200为准
        if (!(detectSize < 1)) {
            int width = (int) (bitmap.getWidth() / detectSize);
            int height = (int) (bitmap.getHeight() / detectSize);
            if (width < 200 || height < 200) {
                detectSize = bitmap.getWidth() / 200f;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(1.0f / detectSize, 1.0f / detectSize);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }


    /**
     * 分段来采集bitmap数据.
     * @param bitmap
     * @param targetWidth 作为计算inSample的依据
     * @param targetHeight 作为计算inSample的依据
     */
    public static int[] bitmapPixelsCollect(Bitmap bitmap, int targetWidth, int targetHeight) {
        // The full-resolution array is read first; samples are indexed into it as row times width
        // plus column.
        int pixels[] = getBitmapPixelsData(bitmap);

        int bRowCount, bColumnCount;
        int srcHeight, srcWidth;

        srcHeight = bitmap.getHeight();
        srcWidth = bitmap.getWidth();
        int inSample = calculateInSampleSize(srcWidth,srcHeight, targetWidth, targetHeight);
        bRowCount = inSample;
        bColumnCount = inSample;
        // Each factor counts the positions from step/2 up to the side length in steps of step;
        // e.g. height 10 with step 4 samples rows 2 and 6, and (10-1-2)/4+1 = 2.
        int[] pixelsResult = new int[((srcHeight - 1 - bRowCount / 2) / bRowCount + 1)
                * ((srcWidth - 1 - bColumnCount / 2) / bColumnCount + 1)];
        int index = 0;
        // Starting at step/2 takes the pixel near the centre of each block instead of its corner.
        for (int r = bRowCount / 2; r < srcHeight; r += bRowCount) {
            for (int c = bColumnCount / 2; c < srcWidth; c += bColumnCount) {
                pixelsResult[index++] = pixels[r * srcWidth + c];
            }
        }
        return pixelsResult;
    }
}
