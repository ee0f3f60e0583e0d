package com.mobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.sydevia.utils.FileUtils;
import com.ui.base.APP;
import com.utils.VerificationUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Checks of user input, formatting, screen sizes and the app's folders.
 */
public class XUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean contrast(String a, String b) {
        return a != null && a.equals(b);
    }

    public static boolean isInteger(String s) {
        return s != null && s.matches("^-?\\d+$");
    }

    public static boolean isEmail(String s) {
        return s != null && s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /** A mobile number: 11 digits starting with 1. */
    public static boolean isMobileNO(String s) {
        return s != null && s.matches("^1\\d{10}$");
    }

    /** Any phone number: 6 to 15 digits, an optional leading +. */
    public static boolean isPhoneNum(String s) {
        return s != null && s.matches("^\\+?\\d{6,15}$");
    }

    /** A device serial number: 16 to 20 letters and digits. */
    public static boolean isSn(String s) {
        return s != null && s.matches("^[0-9A-Za-z]{16,20}$");
    }

    /** A product authenticity code: 6 to 32 letters and digits. */
    public static boolean isDeviceCode(String s) {
        return s != null && s.matches("^[0-9A-Za-z]{6,32}$");
    }

    public static boolean isCorrectPassword(String s) {
        return VerificationUtils.isCorrectPassword(s);
    }

    /** A device admin password: at most 64 printable characters, no spaces. */
    public static boolean isCorrectDevPassword(String s) {
        return s != null && s.matches("^[\\x21-\\x7e]{0,64}$");
    }

    public static String addZero(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    public static String date2Str(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A size in kilobytes as text: KB, MB or GB. */
    public static String getFileSize(int kb) {
        return FileUtils.FormetFileSize(kb, 1);
    }

    /** Minutes of running time as {days, hours, minutes}. */
    public static int[] getUsedTimeV2(int minutes) {
        return new int[]{minutes / 1440, minutes % 1440 / 60, minutes % 60};
    }

    /** The SSID as WifiInfo gives it, without its quotes. */
    public static String initSSID(String ssid) {
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** 0 open, 1 WPA/WPA2, 3 WEP, taken from a scan result's capabilities. */
    public static int getEncrypPasswordType(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        if (capabilities.contains("WPA")) {
            return 1;
        } else if (capabilities.contains("WEP")) {
            return 3;
        }
        return 0;
    }

    /** A WEP key written in hexadecimal, as the characters it stands for. */
    public static String asciiToString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    /**
     * The text view drawn in black and white, one bit a pixel (set = text), rows of width / 8
     * bytes: the title dots a camera draws on its video.
     */
    public static byte[] getPixelsToDevice(TextView tv) {
        int w = tv.getWidth(), h = tv.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        tv.draw(new Canvas(bmp));
        int rowBytes = (w + 7) / 8;
        byte[] dots = new byte[rowBytes * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bmp.getPixel(x, y);
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 384) {
                    dots[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        bmp.recycle();
        return dots;
    }

    /** A picture file scaled down to about the given size, or null when it cannot be read. */
    public static Bitmap dealBitmapAdaptationSize(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / Math.max(1, width), opts.outHeight / Math.max(1, height)));
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int convertDpToPx(int dp, Context context) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen height less the status bar. */
    public static int getScreenHeightNoStateBar(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return dm.heightPixels - (id > 0 ? context.getResources().getDimensionPixelSize(id) : 0);
    }

    /** True when the context is the screen in front. */
    public static boolean isTopActivity(Context context) {
        return context instanceof Activity && context == APP.CurActive();
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; services != null && i < services.size(); i++) {
            if (services.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /** The app's own media folder (pictures, videos, the local device list). */
    public static String getMediaPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The folder for thumbnails made from local videos. */
    public static String getAndroidPath(Context context) {
        File dir = new File(getMediaPath(context), "thumbnail");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
