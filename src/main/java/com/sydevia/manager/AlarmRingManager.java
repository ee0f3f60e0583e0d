package com.sydevia.manager;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.mobile.utils.SPUtil;

/**
 * Plays the alarm sound: the ring the user chose ("RingTongUri", empty = the phone's default
 * notification sound). Only one ring sounds at a time.
 */
public class AlarmRingManager {
    private static AlarmRingManager sInstance;
    private final Context mContext;
    private Ringtone mRingtone;

    private AlarmRingManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AlarmRingManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlarmRingManager(context);
        }
        return sInstance;
    }

    /** The ring of the uri (null or empty: the default sound), which becomes the current one. */
    public synchronized Ringtone createRingtone(String uri) {
        stopPlay();
        Uri ring = uri == null || uri.isEmpty()
                ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(uri);
        mRingtone = RingtoneManager.getRingtone(mContext, ring);
        return mRingtone;
    }

    /** Sounds the chosen alarm ring. */
    public synchronized void play() {
        Ringtone ringtone = createRingtone(SPUtil.getInstance(mContext).getSettingParam("RingTongUri", ""));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public synchronized void stopPlay() {
        if (mRingtone != null && mRingtone.isPlaying()) {
            mRingtone.stop();
        }
    }
}
