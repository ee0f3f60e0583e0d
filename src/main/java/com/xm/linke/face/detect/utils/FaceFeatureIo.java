package com.xm.linke.face.detect.utils;

import com.mobile.main.MyApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A user's enrolled face feature, kept in the app's private files as face/<user name>.feature
 * (count, then the floats).
 */
public class FaceFeatureIo {

    private static File file(String userName) {
        return new File(MyApplication.getInstance().getFilesDir(), "face" + File.separator + userName + ".feature");
    }

    /**
     * False when there is no user name or nothing to keep.
     */
    public static boolean writeFaceFeatureToLocal(String userName, float[] feature) throws IOException {
        if (userName == null || userName.isEmpty() || feature == null || feature.length == 0) {
            return false;
        }
        File file = file(userName);
        file.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(feature.length);
            for (float f : feature) {
                out.writeFloat(f);
            }
        } finally {
            out.close();
        }
        return true;
    }

    /**
     * The user's feature, or null when none was enrolled (or it cannot be read).
     */
    public static float[] readLocalFaceFeature(String userName) {
        if (userName == null || userName.isEmpty() || !file(userName).isFile()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file(userName)));
            try {
                float[] feature = new float[in.readInt()];
                for (int i = 0; i < feature.length; i++) {
                    feature[i] = in.readFloat();
                }
                return feature;
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
