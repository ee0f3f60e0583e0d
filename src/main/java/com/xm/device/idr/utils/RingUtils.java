package com.xm.device.idr.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.lib.FunSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's ringtones a door-bell call can ring with. A ring is chosen by its position in the
 * system ringtone list; -1 is the system default ringtone.
 */
public class RingUtils {

    public static class Ring {
        private int mPos;
        private String mTitle;

        Ring(int pos, String title) {
            mPos = pos;
            mTitle = title;
        }

        public int getPos() {
            return mPos;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    /**
     * The default ringtone first, then every system ringtone.
     */
    public static List<Ring> getSystemRings(Context context) {
        List<Ring> rings = new ArrayList<>();
        rings.add(new Ring(-1, FunSDK.TS("ring_sys_default")));
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = manager.getCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                rings.add(new Ring(cursor.getPosition(), cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)));
            }
            cursor.close();
        }
        return rings;
    }

    public static Ringtone getDefaultRingtone(Context context) {
        return RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
    }

    /**
     * The ringtone at pos of the system list; -1 or a position the list lacks gives the default.
     */
    public static Ringtone getRingtone(Context context, int pos) {
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = manager.getCursor();
        if (pos < 0 || cursor == null || pos >= cursor.getCount()) {
            if (cursor != null) {
                cursor.close();
            }
            return getDefaultRingtone(context);
        }
        Ringtone ringtone = manager.getRingtone(pos);
        cursor.close();
        return ringtone;
    }
}
