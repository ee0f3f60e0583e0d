package com.xm.device.idr.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lib.EFUN_ERROR;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.utils.XUtils;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.define.Log;
import com.xm.device.idr.entity.BatteryStorageResult;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.SDStorage;
import com.xm.device.idr.entity.Sleep;
import com.xm.device.idr.entity.StorageInfo;
import com.xm.device.idr.entity.WeakUp;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The door-bell side of one screen: the screen forwards its lifecycle here. A battery device
 * (Define.isIDR) is woken on create and restart; other devices answer onSuccess(true) at once and
 * the call returns false (nothing to wait for). A wake answers onSuccess(true), onFail(3) when the
 * bell sleeps and cannot be woken, or onError with the SDK reply (-11301: wrong password).
 * The screen's bell is put in the sleep queue when the app leaves it (onStop with the app in the
 * background) or it is destroyed; a queued bell is sent to sleep after SLEEP_DELAY unless a screen
 * takes it back (onCreate, onResume, removeFromSleepQueue).
 */
public class IDRModel {
    private static final long SLEEP_DELAY = 10 * 1000;

    // bells woken by a screen and not sent to sleep since
    private static final Set<String> sWeakDevs = new HashSet<>();
    // bells whose last wake was refused because they sleep and cannot be woken
    private static final Set<String> sUnWeakUpDevs = new HashSet<>();
    private static final Map<String, Runnable> sSleepQueue = new HashMap<>();
    private static Handler sHandler;

    private Context mContext;
    private int mDevType;
    private String mSN;
    private WeakUp mWeakUp;
    private CallBack<Boolean> mCallBack;
    private int mWeakUpState = 10003;
    private boolean mResumed;
    private boolean mHomeSendSleep = true;
    private DevBatteryManager mBatteryManager;
    private DevBatteryManager.OnBatteryLevelListener mBatteryListener;
    private int[] mLastBattery;
    private int mLastStorageStatus = -2;
    private SDStorage mSDStorage;
    private Context mWaitContext;

    public IDRModel(Context context, int devType, String sn) {
        mContext = context;
        mDevType = devType;
        mSN = sn;
    }

    public String getSN() {
        return mSN;
    }

    /**
     * Returns true when a wake was sent (the answer comes later).
     */
    public boolean onCreate(CallBack<Boolean> callBack) {
        removeFromSleepQueue(mContext, mSN);
        if (!Define.isIDR(mDevType)) {
            mWeakUpState = 10001;
            callBack.onSuccess(true);
            return false;
        }
        return wake(callBack);
    }

    /**
     * Back on the screen: the bell may have slept meanwhile, so it is woken again.
     */
    public boolean onRestart(CallBack<Boolean> callBack) {
        return onCreate(callBack);
    }

    /**
     * The device list has woken the bell and opened its stream already.
     */
    public void initWeakUp() {
        removeFromSleepQueue(mContext, mSN);
        mWeakUpState = 10001;
        synchronized (IDRModel.class) {
            sWeakDevs.add(mSN);
            sUnWeakUpDevs.remove(mSN);
        }
    }

    public void onResume() {
        mResumed = true;
        removeFromSleepQueue(mContext, mSN);
    }

    public boolean isResumed() {
        return mResumed;
    }

    /**
     * The bell goes to the sleep queue only when the app itself left this screen (home key, screen
     * off), not when another screen of the app came in front.
     */
    public void onStop() {
        mResumed = false;
        if (Define.isIDR(mDevType) && mHomeSendSleep && mContext instanceof Activity
                && !((Activity) mContext).isFinishing() && XUtils.isTopActivity(mContext)) {
            addToSleepQueue(mContext, mSN);
        }
    }

    /**
     * false while the bell must stay awake even in the background (firmware upgrade).
     */
    public void setHomeSendSleep(boolean homeSendSleep) {
        mHomeSendSleep = homeSendSleep;
    }

    /**
     * Releases the model and puts the bell in the sleep queue.
     */
    public void onDestroy() {
        clear();
        if (Define.isIDR(mDevType)) {
            addToSleepQueue(mContext, mSN);
        }
    }

    /**
     * Releases the model; the bell stays awake for the screen that goes on using it.
     */
    public void clear() {
        mCallBack = null;
        mBatteryListener = null;
        if (mWeakUp != null) {
            mWeakUp.onDestroy();
            mWeakUp = null;
        }
        if (mBatteryManager != null) {
            mBatteryManager.onDestroy();
            mBatteryManager = null;
        }
        if (mSDStorage != null) {
            mSDStorage.onDestroy();
            mSDStorage = null;
        }
        dismissWait();
    }

    /**
     * 10000 waking, 10001 awake, 10002 the wake failed, 10003 not known (also once the bell was
     * sent to sleep after waking).
     */
    public int getWeakUpState() {
        if (mWeakUpState == 10001 && Define.isIDR(mDevType) && !isWeak(mSN)) {
            return 10003;
        }
        return mWeakUpState;
    }

    public void removeSleepDelay() {
        removeFromSleepQueue(mContext, mSN);
    }

    public void showWait(Context context) {
        mWaitContext = context;
        LoadingDialog.getInstance(context).show(FunSDK.TS("Wake_Up_DoorBell"));
    }

    public void dismissWait() {
        if (mWaitContext != null && LoadingDialog.IsSameDialog(mWaitContext)) {
            LoadingDialog.getInstance(mWaitContext).dismiss();
        }
        mWaitContext = null;
    }

    // ---- battery and SD card ----

    /**
     * The listener gets the bell's last report, or the next one when there is none yet. Every
     * report is also posted as a BatteryStorageResult.
     */
    public void receiveBatteryInfo(DevBatteryManager.OnBatteryLevelListener listener) {
        mBatteryListener = listener;
        if (!Define.isIDR(mDevType)) {
            return;
        }
        if (mLastBattery != null) {
            listener.onBatteryLevel(mLastBattery[0], mLastBattery[1], mLastBattery[2]);
            return;
        }
        if (mBatteryManager == null) {
            mBatteryManager = new DevBatteryManager(mContext, mSN, new DevBatteryManager.OnReportListener() {
                @Override
                public void onReport(int devStorageStatus, int electable, int level) {
                    mLastBattery = new int[]{devStorageStatus, electable, level};
                    mLastStorageStatus = devStorageStatus;
                    EventBus.getDefault().post(new BatteryStorageResult(devStorageStatus));
                    if (mBatteryListener != null) {
                        mBatteryListener.onBatteryLevel(devStorageStatus, electable, level);
                    }
                }
            });
        }
        mBatteryManager.request();
    }

    /**
     * Like receiveBatteryInfo, but always asks the bell again.
     */
    public void reReceiveBatteryInfo(DevBatteryManager.OnBatteryLevelListener listener) {
        mLastBattery = null;
        receiveBatteryInfo(listener);
    }

    public void cancelBatteryInfo() {
        mBatteryListener = null;
    }

    /**
     * SD state of the last battery report: -2 none yet, -1 and 0 no card, 1 ready, 2 loading.
     */
    public int getLastStorageStatus() {
        return mLastStorageStatus;
    }

    public void requestStorageSize(CallBack<List<StorageInfo>> callBack) {
        if (mSDStorage == null) {
            mSDStorage = new SDStorage(mSN);
        }
        mSDStorage.requestGetSD(callBack);
    }

    // ---- waking ----

    private boolean wake(CallBack<Boolean> callBack) {
        mCallBack = callBack;
        if (mWeakUp == null) {
            mWeakUp = new WeakUp(mSN);
        }
        if (!mWeakUp.isSending()) {
            mWeakUpState = 10000;
            Log.weakLog("wake_" + mSN);
            mWeakUp.weakUp(mWeakResult);
        }
        return true;
    }

    private final CallBack<WeakUp> mWeakResult = new CallBack<WeakUp>() {
        @Override
        public void onSuccess(WeakUp weakUp) {
            mWeakUpState = 10001;
            synchronized (IDRModel.class) {
                sWeakDevs.add(mSN);
                sUnWeakUpDevs.remove(mSN);
            }
            CallBack<Boolean> callBack = mCallBack;
            mCallBack = null;
            if (callBack != null) {
                callBack.onSuccess(true);
            }
        }

        @Override
        public void onFail(int errorCode) {
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            mWeakUpState = 10002;
            boolean cannotWake = msg.arg1 == EFUN_ERROR.DEV_SLEEPING;
            synchronized (IDRModel.class) {
                sWeakDevs.remove(mSN);
                if (cannotWake) {
                    sUnWeakUpDevs.add(mSN);
                }
            }
            Log.weakLog("wake_failed_" + mSN + "_" + msg.arg1);
            CallBack<Boolean> callBack = mCallBack;
            mCallBack = null;
            if (callBack == null) {
                return;
            }
            if (cannotWake) {
                callBack.onFail(3);
            } else {
                callBack.onError(msg, ex);
            }
        }
    };

    // ---- sleep queue ----

    /**
     * The bell is sent to sleep (Sleep: logout, IDRStateResult 10004) after SLEEP_DELAY; queuing it
     * again restarts the delay.
     */
    public static void addToSleepQueue(Context context, final String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        removeFromSleepQueue(context, sn);
        Runnable sleep = new Runnable() {
            @Override
            public void run() {
                synchronized (IDRModel.class) {
                    if (sSleepQueue.get(sn) != this) {
                        return;
                    }
                    sSleepQueue.remove(sn);
                    sWeakDevs.remove(sn);
                }
                new Sleep(sn).sleep(null);
            }
        };
        synchronized (IDRModel.class) {
            sSleepQueue.put(sn, sleep);
        }
        handler().postDelayed(sleep, SLEEP_DELAY);
    }

    public static void removeFromSleepQueue(Context context, String sn) {
        Runnable sleep;
        synchronized (IDRModel.class) {
            sleep = sn == null ? null : sSleepQueue.remove(sn);
        }
        if (sleep != null) {
            handler().removeCallbacks(sleep);
        }
    }

    /**
     * Woken by a screen and not sent to sleep since.
     */
    public static synchronized boolean isWeak(String sn) {
        return sWeakDevs.contains(sn);
    }

    /**
     * The bell's last wake was refused: it sleeps and cannot be woken now.
     */
    public static synchronized boolean isUnWeakUp(String sn) {
        return sUnWeakUpDevs.contains(sn);
    }

    private static synchronized Handler handler() {
        if (sHandler == null || sHandler.getLooper() != Looper.getMainLooper()) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
