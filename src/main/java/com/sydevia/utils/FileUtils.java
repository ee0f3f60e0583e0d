package com.sydevia.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;

/**
 * File helpers for the media, download and cache screens.
 */
public class FileUtils {
    /** Units for FormetFileSize(size, unit): the unit the given size is counted in. */
    public static final int SIZETYPE_B = 0;
    public static final int SIZETYPE_KB = 1;
    public static final int SIZETYPE_MB = 2;
    public static final int SIZETYPE_GB = 3;

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FileUtils() {
    }

    /**
     * Size of the file in bytes, or 0 when the path is empty, missing or a directory. Callers test
     * "> 0" to know the file is there and not empty.
     */
    public static long isFileExists(String path) {
        if (path == null || path.length() == 0) {
            return 0;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return 0;
        }
        return file.length();
    }

    /** True when the path names an existing regular file. */
    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }

    /**
     * Human readable size, e.g. 1536 bytes gives "1.50KB". The size is given in bytes.
     */
    public static String FormetFileSize(long size) {
        return FormetFileSize(size, SIZETYPE_B);
    }

    /**
     * Human readable size of a value counted in the given unit (0 bytes, 1 KB, 2 MB, 3 GB). The
     * device reports storage in MB, so 2048 with unit 2 gives "2.00GB". Values below one unit
     * are shown as "0B" (or "0KB"... for the given unit).
     */
    public static String FormetFileSize(long size, int unit) {
        if (unit < 0 || unit >= UNITS.length) {
            unit = SIZETYPE_B;
        }
        if (size <= 0) {
            return "0" + UNITS[unit];
        }
        double value = size;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(value) + UNITS[unit];
    }

    /** Deletes one file; a missing file or a directory is left alone. */
    public static void deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /** Deletes a file, or a directory with everything under it. */
    public static void deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFiles(child);
                }
            }
        }
        file.delete();
    }

    /** Bytes taken by a file, or by everything under a directory. 0 for a missing path. */
    public static long getFileOrFilesSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileOrFilesSize(child);
            }
        }
        return size;
    }

    /**
     * Copies oldPath to newPath, creating the target's folder. Returns false when the source is
     * missing or the copy fails; a half-written target is removed.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        if (oldPath == null || newPath == null || !new File(oldPath).isFile()) {
            return false;
        }
        File target = new File(newPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(oldPath);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            close(out);
            out = null;
            target.delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Reads a whole text file (UTF-8). Throws when it cannot be read. */
    public static StringBuffer readSDFile(String path) throws IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
        } finally {
            reader.close();
        }
        return sb;
    }

    /** Replaces the file's content with the text (UTF-8), creating its folder if needed. */
    public static void writeSDFile(String path, String content) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
        try {
            writer.write(content == null ? "" : content);
            writer.flush();
        } finally {
            writer.close();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
