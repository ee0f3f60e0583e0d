/*
 * Keeps one process-wide helper that manages an activity shown while the screen is off.
 * setActivity finishes any previously held activity and keeps the new one through a weak
 * reference. If the screen is off it also holds a partial wake lock. finishActivity finishes that
 * activity and releases the lock. startActivity opens LiveActivity only when the saved setting
 * is_auto_pop_app equals 1.
 */
package com.sydevia.manager;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.mobile.utils.SPUtil;
import com.sydevia.activity.LiveActivity;

import java.lang.ref.WeakReference;

/**锁屏拉起APP*/
public class ScreenManager {

    private Context mContext;
    private WeakReference<Activity> mActivityWref;
    private PowerManager.WakeLock mWakeLock = null;
    public static ScreenManager gDefualt = null;

    public static ScreenManager getInstance(Context pContext) {
        if (gDefualt == null) {
            // The application context is stored so the singleton does not keep the caller's
            // activity alive through its context.
            gDefualt = new ScreenManager(pContext.getApplicationContext());
        }
        return gDefualt;
    }

    private ScreenManager(Context pContext) {
        mContext = pContext;
    }

    public void setActivity(Activity pActivity) {

        if (mActivityWref != null) {
            System.out.println("TEST111111111111111111111");
            finishActivity();
        }
        System.out.println("TEST2222222222222222222222");
        mActivityWref = new WeakReference<Activity>(pActivity);

        PowerManager pm = (PowerManager) pActivity.getSystemService(Context.POWER_SERVICE);
        boolean screen = pm.isScreenOn();
        if (screen == true) {
            System.out.println("TEST3333333333333333333333");
            // When the screen is already on, the newly set activity is finished right away and no
            // wake lock is acquired.
            finishActivity();
            return;
        }

        acquireWakeLock();
    }

    public void startActivity() {

        if (SPUtil.getInstance(mContext).getSettingParam("is_auto_pop_app", 0) == 1) {
            LiveActivity.actionToLiveActivity(mContext);
        }
    }

    public void finishActivity() {

        if (mActivityWref != null) {
            System.out.println("TEST444444444444444444444444");
            synchronized (mActivityWref) {
                Activity activity = mActivityWref.get();
                // The reference is cleared only when the activity was still alive; the wake lock
                // is released either way.
                if (activity != null) {
                    System.out.println("TEST55555555555555555555555");
                    activity.finish();
                    mActivityWref = null;
                }
            }
        }

        releaseWakeLock();
        System.out.println("TEST6666666666666666666666");
    }

    private void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

            // PARTIAL_WAKE_LOCK keeps the CPU running without turning the screen on, and
            // ON_AFTER_RELEASE lets the screen stay on briefly after release. A lock is created
            // only while none exists.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
            if (mWakeLock != null) {
                System.out.println("call acquireWakeLock");
                mWakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            System.out.println("call releaseWakeLock");
            mWakeLock.release();
            // Nulling the lock lets the next acquireWakeLock create a fresh one.
            mWakeLock = null;
        }
    }

}
