// Stand-in for the native face library behind com.xm.linke.face.FaceDetector (libfaceJni; no served package
// does it): its result type, plus a plain detector and feature extractor. A face is the bounding box of the
// skin-coloured pixels; its feature is the inner part of the box (eyes, nose, mouth) scaled down to 8x8 grey
// levels, centred and normalised, so that the same face compares as 1 and a different one far lower (cosine
// similarity). Deterministic.
package com.xm.linke.face;

import android.graphics.Point;
import android.graphics.RectF;

public class FaceFeature {
    /** 0: a face; -2: the face is cut off at the edge of the picture. */
    public int detectResult;
    public RectF faceRect;
    /** Eyes, nose tip and mouth corners, placed by the usual proportions of a face box. */
    public Point[] pointArray;
    /** Organ outlines: the stand-in finds none. */
    public Point[] pointOrganArray = new Point[0];
    public float[] featureId;

    private static final int GRID = 8;
    /** A face covers at least this part of the picture (1/50). */
    private static final int MIN_FACE_PART = 50;

    /**
     * The faces in ARGB pixels of width x height: none, or the one skin-coloured region.
     */
    public static FaceFeature[] detect(int[] argb, int width, int height) {
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isSkin(argb[y * width + x])) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (count == 0 || count * MIN_FACE_PART < width * height) {
            return new FaceFeature[0];
        }
        FaceFeature face = new FaceFeature();
        face.faceRect = new RectF(left, top, right + 1, bottom + 1);
        boolean cut = left == 0 || top == 0 || right == width - 1 || bottom == height - 1;
        face.detectResult = cut ? -2 : 0;
        float w = face.faceRect.width(), h = face.faceRect.height();
        face.pointArray = new Point[]{
                new Point((int) (left + w * 0.3f), (int) (top + h * 0.4f)),
                new Point((int) (left + w * 0.7f), (int) (top + h * 0.4f)),
                new Point((int) (left + w * 0.5f), (int) (top + h * 0.6f)),
                new Point((int) (left + w * 0.35f), (int) (top + h * 0.8f)),
                new Point((int) (left + w * 0.65f), (int) (top + h * 0.8f))};
        // the inner part (eyes, nose, mouth): the outline of the face region is alike in every face
        int bw = right + 1 - left, bh = bottom + 1 - top;
        face.featureId = feature(argb, width, left + bw / 5, top + bh / 5, bw * 3 / 5, bh * 7 / 10);
        return new FaceFeature[]{face};
    }

    /**
     * Cosine similarity of two features, 0 (different, or not comparable) to 1 (the same face).
     */
    public static float similarity(float[] a, float[] b) {
        if (a == null || b == null || a.length != b.length || a.length == 0) {
            return 0;
        }
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        if (na == 0 || nb == 0) {
            return 0;
        }
        return (float) Math.max(0, Math.min(1, dot / Math.sqrt(na * nb)));
    }

    /** Classic RGB skin rule. */
    private static boolean isSkin(int c) {
        int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    /** Mean grey level of each cell of an 8x8 grid over the box, minus the overall mean, unit length. */
    private static float[] feature(int[] argb, int stride, int left, int top, int w, int h) {
        float[] cells = new float[GRID * GRID];
        int[] counts = new int[GRID * GRID];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[(top + y) * stride + left + x];
                int cell = (y * GRID / h) * GRID + x * GRID / w;
                cells[cell] += 0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff);
                counts[cell]++;
            }
        }
        float mean = 0;
        for (int i = 0; i < cells.length; i++) {
            cells[i] = counts[i] == 0 ? 0 : cells[i] / counts[i];
            mean += cells[i] / cells.length;
        }
        float norm = 0;
        for (int i = 0; i < cells.length; i++) {
            cells[i] -= mean;
            norm += cells[i] * cells[i];
        }
        norm = (float) Math.sqrt(norm);
        for (int i = 0; norm > 0 && i < cells.length; i++) {
            cells[i] /= norm;
        }
        return cells;
    }
}
