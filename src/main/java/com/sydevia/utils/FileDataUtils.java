package com.sydevia.utils;

import android.content.Context;

import com.lib.FunSDK;

/**
 * Reads what a device record file's name says about the file. A device names its files with
 * bracketed fields before the extension, e.g.
 * "/idea0/2024-01-02/001/08.00.00-08.10.00[R][@1f][0].h264":
 * <ul>
 * <li>the first one-letter field is the record type: R regular, A alarm, M motion detection,
 * H manual;</li>
 * <li>"[@n]" is the order number (hexadecimal) that tells apart pictures taken in the same
 * second;</li>
 * <li>the last field is the stream: 0 main, 1 extra.</li>
 * </ul>
 * A field that is missing reads as 0 (regular, order 0, main stream).
 */
public class FileDataUtils {
    public static final int FILE_TYPE_REGULAR = 0;
    public static final int FILE_TYPE_ALARM = 1;
    public static final int FILE_TYPE_MOTION = 2;
    public static final int FILE_TYPE_MANUAL = 3;

    private FileDataUtils() {
    }

    /** Record type of the file: 0 regular, 1 alarm, 2 motion detection, 3 manual. */
    public static int getIntFileType(String fileName) {
        String letter = getTypeField(fileName);
        if ("A".equals(letter)) {
            return FILE_TYPE_ALARM;
        } else if ("M".equals(letter)) {
            return FILE_TYPE_MOTION;
        } else if ("H".equals(letter)) {
            return FILE_TYPE_MANUAL;
        }
        return FILE_TYPE_REGULAR;
    }

    /** Display name of the record type; regular records read FunSDK.TS("record_regular"). */
    public static String getStrFileType(Context context, String fileName) {
        switch (getIntFileType(fileName)) {
            case FILE_TYPE_ALARM:
                return FunSDK.TS("record_alarm");
            case FILE_TYPE_MOTION:
                return FunSDK.TS("record_motion");
            case FILE_TYPE_MANUAL:
                return FunSDK.TS("record_manual");
            default:
                return FunSDK.TS("record_regular");
        }
    }

    /**
     * Order number of the file ("[@n]", hexadecimal). The same rule holds for every file type;
     * fileType is accepted for the callers that pass it.
     */
    public static int getOrderNum(String fileName, int fileType) {
        if (fileName == null) {
            return 0;
        }
        int start = fileName.indexOf("[@");
        if (start < 0) {
            return 0;
        }
        int end = fileName.indexOf(']', start);
        if (end < 0) {
            return 0;
        }
        try {
            return Integer.parseInt(fileName.substring(start + 2, end).trim(), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stream of the file: the last bracketed field, 0 main or 1 extra. */
    public static int getStreamType(String fileName) {
        if (fileName == null) {
            return 0;
        }
        int end = fileName.lastIndexOf(']');
        if (end < 0) {
            return 0;
        }
        int start = fileName.lastIndexOf('[', end);
        if (start < 0) {
            return 0;
        }
        String field = fileName.substring(start + 1, end).trim();
        if (field.startsWith("@")) {
            return 0;
        }
        try {
            return Integer.parseInt(field);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The first bracketed field of one letter, or null. */
    private static String getTypeField(String fileName) {
        if (fileName == null) {
            return null;
        }
        int from = 0;
        while (true) {
            int start = fileName.indexOf('[', from);
            if (start < 0) {
                return null;
            }
            int end = fileName.indexOf(']', start);
            if (end < 0) {
                return null;
            }
            String field = fileName.substring(start + 1, end).trim();
            if (field.length() == 1 && Character.isLetter(field.charAt(0))) {
                return field.toUpperCase();
            }
            from = end + 1;
        }
    }
}
