package com.xm.device.idr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 图片处理工具类
 */

public class BitmapUtils {

    /**
     * android系统的模糊处理API,兼容版本4.2以上
     * Context context  上下文
     * Bitmap source  要处理的图片
     * int radius   图片的模糊度，参数为0-25
     * @return 处理后的图片（原图直接被修改）
     */
    public static Bitmap rsBlur(Context context, Bitmap source, int radius) {
        // Below API 17 the bitmap is returned unchanged, with no blur applied.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            RenderScript mRenderScript = RenderScript.create(context);
            try {
                // The same allocation is both the blur input and its output, so the result is
                // copied back into source's own pixels.
                Allocation input = Allocation.createFromBitmap(mRenderScript, source);
                ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(mRenderScript, input.getElement());
                scriptIntrinsicBlur.setInput(input);
                // ScriptIntrinsicBlur accepts radius values in (0, 25]. Any exception in this
                // block is swallowed, and source is returned unblurred.
                scriptIntrinsicBlur.setRadius(radius);
                scriptIntrinsicBlur.forEach(input);
                input.copyTo(source);
            } catch (Exception e) {
            } finally {
                // Runs on both success and failure, so the RenderScript context is always
                // released.
                mRenderScript.destroy();
            }
        }

        return source;
    }

    /**
     * android系统的模糊处理 API,兼容版本5.0及以上
     * Context context  上下文
     * Bitmap source   要处理的图片
     * int radius    图片的模糊度，参数为0-25
     * int ystartArg  要模糊的起始下标
     * int yendArg   要模糊结束的下标
     * @return 处理后的图片（原图直接被修改）
     */
    public static Bitmap rsBlur(Context context, Bitmap source, int radius, int ystartArg, int yendArg) {
        /**
         * 5.0(sdk21)以下不支持按范围模糊，退回整张图片模糊 rsBlur(Context context, Bitmap source, int radius)
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            source = rsBlur(context, source, radius);
        } else {
            // This path has no catch, so exceptions reach the caller; the context is still released.
            RenderScript mRenderScript = RenderScript.create(context);
            try {
                Allocation input = Allocation.createFromBitmap(mRenderScript, source);
                ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(mRenderScript, input.getElement());
                scriptIntrinsicBlur.setInput(input);
                scriptIntrinsicBlur.setRadius(radius);
                Script.LaunchOptions launchOptions = new Script.LaunchOptions();//起始y至结束y
                // Only rows from ystartArg up to yendArg are blurred. Rows above keep their original
                // pixels because input is also the output.
                launchOptions.setY(ystartArg, yendArg);
                scriptIntrinsicBlur.forEach(input, launchOptions);
                input.copyTo(source);
            } finally {
                mRenderScript.destroy();
            }
        }
        return source;
    }

}
