// Part of the FunSDK stand-in (the vendor's native device SDK): the real files the stand-in writes - JPEG
// pictures (a fish-eye camera's carry its lens frame in a comment segment) and small video files whose header
// holds the device, start, end and picture size.
package com.lib.sim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class MediaFiles {
    /** first line of a video file the stand-in writes; the second line is its JSON header */
    static final String VIDEO_MAGIC = "FUNSDK-SIM-VIDEO";
    private static final String FISHEYE_TAG = "FUNSDK-SIM-FISHEYE";

    /** A picture of the device's view: a colour of its own with the label written on it. */
    static void writeJpeg(String path, Device dev, int width, int height, String label) throws IOException {
        width = width > 0 ? width : 640;
        height = height > 0 ? height : 360;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int hash = dev == null ? 0 : dev.sn.hashCode();
        bmp.eraseColor(Color.rgb(64 + (hash & 0x7F), 64 + ((hash >> 8) & 0x7F), 64 + ((hash >> 16) & 0x7F)));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 10f);
        new Canvas(bmp).drawText(label == null ? "" : label, width / 20f, height / 2f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bmp.recycle();
        byte[] jpeg = out.toByteArray();
        SDK_FishEyeFrame frame = dev == null ? null : fishEyeFrame(dev);
        if (frame != null && jpeg.length > 2) {
            jpeg = withComment(jpeg, frame);
        }
        write(path, jpeg);
    }

    /** Raw capture of a 180/360-degree fish-eye stream (.fyuv): a small NV12 picture. */
    static void writeRaw(String path, int width, int height) throws IOException {
        byte[] yuv = new byte[width * height * 3 / 2];
        for (int i = 0; i < width * height; i++) {
            yuv[i] = (byte) (i % width * 255 / width);
        }
        java.util.Arrays.fill(yuv, width * height, yuv.length, (byte) 128);
        write(path, yuv);
    }

    /** A video file of the device covering [start, end] (seconds since epoch). */
    static void writeVideo(String path, String devId, long start, long end, int width, int height) throws IOException {
        JSONObject h = new JSONObject(true);
        h.put("dev", devId);
        h.put("start", start);
        h.put("end", Math.max(end, start + 1));
        h.put("width", width);
        h.put("height", height);
        h.put("codec", "H264");
        h.put("fps", 25);
        byte[] head = (VIDEO_MAGIC + "\n" + h.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8);
        // one small frame record per second of video
        int seconds = (int) Math.min(Math.max(end - start, 1), 600);
        byte[] body = new byte[seconds * 32];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i / 32);
        }
        byte[] all = new byte[head.length + body.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        write(path, all);
    }

    /** Header of a video file the stand-in wrote, or null for any other file. */
    static JSONObject videoHeader(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[1024];
            int n = in.read(buf);
            if (n <= 0) {
                return null;
            }
            String[] lines = new String(buf, 0, n, StandardCharsets.UTF_8).split("\n");
            return lines.length >= 2 && VIDEO_MAGIC.equals(lines[0]) ? JSON.parseObject(lines[1]) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The lens frame a fish-eye camera sends and stores, from the "fishEye" entry of devices.json. */
    static SDK_FishEyeFrame fishEyeFrame(Device dev) {
        JSONObject f = dev.fishEye;
        if (f == null) {
            return null;
        }
        String kind = f.getString("kind");
        SDK_FishEyeFrame frame = "HW".equals(kind) ? new SDK_FishEyeFrameHW() : "CM".equals(kind) ? new SDK_FishEyeFrameCM() : new SDK_FishEyeFrameSW();
        frame.st_1_lensType = f.getIntValue("lensType");
        frame.st_2_centerOffsetX = f.getIntValue("centerOffsetX");
        frame.st_3_centerOffsetY = f.getIntValue("centerOffsetY");
        frame.st_4_radius = f.getIntValue("radius");
        frame.st_5_imageWidth = f.getIntValue("imageWidth");
        frame.st_6_imageHeight = f.getIntValue("imageHeight");
        frame.st_7_viewAngle = f.getIntValue("viewAngle");
        return frame;
    }

    /** 3 = HW, 4 = SW, 5 = CM: the frame type of message 5526 */
    static int frameType(SDK_FishEyeFrame frame) {
        return frame instanceof SDK_FishEyeFrameHW ? 3 : frame instanceof SDK_FishEyeFrameCM ? 5 : 4;
    }

    /** FunSDK.JPGHead_Read_Exif: the lens frame stored in a JPEG, null when it has none. */
    public static SDK_FishEyeFrame readFishEye(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] head = new byte[4096];
            int n = in.read(head);
            if (n < 4 || (head[0] & 0xFF) != 0xFF || (head[1] & 0xFF) != 0xD8) {
                return null;
            }
            int i = 2;
            while (i + 4 <= n && (head[i] & 0xFF) == 0xFF) {
                int marker = head[i + 1] & 0xFF;
                int len = ((head[i + 2] & 0xFF) << 8) | (head[i + 3] & 0xFF);
                if (marker == 0xDA) {
                    break;
                }
                byte[] tag = FISHEYE_TAG.getBytes(StandardCharsets.US_ASCII);
                if (marker == 0xFE && i + 4 + tag.length + 1 <= n
                        && new String(head, i + 4, tag.length, StandardCharsets.US_ASCII).equals(FISHEYE_TAG)) {
                    int type = head[i + 4 + tag.length];
                    SDK_FishEyeFrame frame = type == 3 ? new SDK_FishEyeFrameHW() : type == 5 ? new SDK_FishEyeFrameCM() : new SDK_FishEyeFrameSW();
                    int start = i + 4 + tag.length + 1;
                    byte[] data = new byte[Math.max(0, Math.min(i + 2 + len, n) - start)];
                    System.arraycopy(head, start, data, 0, data.length);
                    G.BytesToObj(frame, data);
                    return frame;
                }
                i += 2 + len;
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] withComment(byte[] jpeg, SDK_FishEyeFrame frame) {
        byte[] tag = FISHEYE_TAG.getBytes(StandardCharsets.US_ASCII);
        byte[] data = G.ObjToBytes(frame);
        int len = 2 + tag.length + 1 + data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(jpeg, 0, 2);
        out.write(0xFF);
        out.write(0xFE);
        out.write(len >> 8);
        out.write(len & 0xFF);
        out.write(tag, 0, tag.length);
        out.write(frameType(frame));
        out.write(data, 0, data.length);
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    static void write(String path, byte[] data) throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }
}
