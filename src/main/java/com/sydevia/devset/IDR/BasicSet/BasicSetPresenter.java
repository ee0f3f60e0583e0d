/*
 * Loads and saves basic device settings by combining three device configs read through
 * BasicSetRepository: the video widget, the channel title list and the shutdown settings.
 * getConfig fires the three reads together and counts them down with countGet. saveConfig needs
 * all three cached, wakes IDR devices first, and then realSaveConfig sends only the writes whose
 * values changed, counting them with countSet. Shared error flags stop a late success from
 * reporting completion after a failure, and each failure is reported to the view straight away.
 */
package com.sydevia.devset.IDR.BasicSet;

import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SystemManageShutDown;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BasicSetPresenter implements BasicSetContract.Presenter {

    private BasicSetContract.View view;
    private BasicSetRepository repository;

    /**
     * Set by any failing read or write of the current round and checked before loading is
     * dismissed or success is reported.
     */
    private boolean getConfigError = false;
    private boolean setConfigError = false;
    private AtomicInteger countGet;
    private AtomicInteger countSet;

    private VideoWidgetBean mVideoWidgetBean;
    private List<String> mChannelTitleInfo;
    private SystemManageShutDown mSystemManageShutDown;

    public BasicSetPresenter(BasicSetContract.View view) {
        this.view = view;
        repository = new BasicSetRepository();
        countGet = new AtomicInteger();
        countSet = new AtomicInteger();
    }

    @Override
    public void getConfig(final String devId, final int chn) {
        view.showLoading(true, null);
        getConfigError = false;
        // Exactly three requests follow; each success decrements the count, and loading is
        // dismissed when it reaches zero with no error.
        countGet.set(3);
        repository.getVideoWidget(devId, chn, new SimpleGetCallback<VideoWidgetBean>() {
            @Override
            public void onSuccess(@Nullable VideoWidgetBean videoWidgetBean) {
                super.onSuccess(videoWidgetBean);
                Log.d("ccy", "获取VideoWidgetBean成功，title = " + videoWidgetBean.getChannelTitle().getName());
                mVideoWidgetBean = videoWidgetBean;
            }
        });
        repository.getChannelTitle(devId, new SimpleGetCallback<List<String>>() {
            @Override
            public void onSuccess(@Nullable List<String> strings) {
                super.onSuccess(strings);
                Log.d("ccy", "获取ChannelTitle成功，size = " + strings.size() + ";str = " + strings.get(chn));
                mChannelTitleInfo = strings;
                // An empty title for this channel falls back to the name in the local device
                // database; if that record is missing, the name row stays disabled.
                if (TextUtils.isEmpty(strings.get(chn))) {
                    SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo(devId);
                    if (devInfo != null) {
                        view.onUpdateName(G.ToString(devInfo.st_1_Devname));
                    }
                } else {
                    view.onUpdateName(strings.get(chn));
                }
            }
        });
        // ShutDownMode is what the view shows as sleep time and what realSaveConfig compares with
        // the spinner value.
        repository.getManageShutDown(devId, -1, new SimpleGetCallback<SystemManageShutDown>() {
            @Override
            public void onSuccess(@Nullable SystemManageShutDown manageShutDown) {
                super.onSuccess(manageShutDown);
                Log.d("ccy", "获取SystemManageShutDown成功，time = " + manageShutDown.ShutDownMode);
                mSystemManageShutDown = manageShutDown;
                view.onUpdateSleepTime(manageShutDown.ShutDownMode);
            }
        });
    }

    @Override
    public void saveConfig(final String devId, final int chn, final String devName, final int sleepTime, final SDK_TitleDot mTitleDot) {
        // realSaveConfig edits the cached objects in place, so the save is refused unless all
        // three reads have succeeded.
        if (mVideoWidgetBean == null || mChannelTitleInfo == null || mSystemManageShutDown == null) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, FunSDK.TS("Saving"));
        // For IDR device types, the writes wait for a successful wake-up call; a failed wake-up
        // ends the save with its own message.
        if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
            repository.idrWakeUp(devId, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object o) {
                    realSaveConfig(devId, chn, devName, sleepTime, mTitleDot);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                    view.dismissLoading();
                    view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            realSaveConfig(devId, chn, devName, sleepTime, mTitleDot);
        }
    }

    private void realSaveConfig(final String devId, final int chn, final String devName, final int sleepTime, final SDK_TitleDot mTitleDot) {
        // After a failed save the cached copies may not match the device, so every write is resent.
        final boolean lastSaveFailed = setConfigError;
        setConfigError = false;
        // The counter is reset, then incremented before each request is sent, so it holds the
        // number of writes still outstanding. For example, if only the sleep time changed and the
        // last save succeeded, the title dot, shutdown and device name writes make 3, and
        // onSaveSuccess fires on the third successful callback.
        countSet.set(0);
        //ChannelTitle
        if (lastSaveFailed || !mChannelTitleInfo.get(chn).equals(devName)) {
            countSet.incrementAndGet();
            // The cache is updated before sending, so a later save compares against the new name.
            mChannelTitleInfo.set(chn, devName);
            repository.setChannelTitle(devId, mChannelTitleInfo, new SimpleSetCallback<>());
        }
        //VideoWidget
        if (lastSaveFailed || !mVideoWidgetBean.getChannelTitle().getName().equals(devName)) {
            countSet.incrementAndGet();
            mVideoWidgetBean.getChannelTitle().setName(devName);
            repository.setVideoWidget(devId, chn, mVideoWidgetBean, new SimpleSetCallback<>());
        }
        //TitleDot
        countSet.incrementAndGet();
        repository.setTitleDot(devId, mTitleDot, new SimpleSetCallback<>());
        //Sleep Time
        if (lastSaveFailed || mSystemManageShutDown.ShutDownMode != sleepTime) {
            countSet.incrementAndGet();
            mSystemManageShutDown.ShutDownMode = sleepTime;
            repository.setManageShutDown(devId, -1, mSystemManageShutDown, new SimpleSetCallback<>());
        }
        //Dev Name
        countSet.incrementAndGet();
        SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo(devId);
        if (devInfo != null && !TextUtils.isEmpty(devName)) {
            G.SetValue(devInfo.st_1_Devname, devName);
            repository.changeDevInfo(devInfo, new SimpleSetCallback<>());
            if (countSet.get() == 0) {
                view.dismissLoading();
                view.onSaveSuccess();
            }
        } else {
            if (countSet.decrementAndGet() == 0 && !setConfigError) {
                view.dismissLoading();
                view.onSaveSuccess();
            }
        }
    }

    /**
     * Shared by the three reads in getConfig; each subclass's onSuccess must call super so that
     * the count drops.
     */
    abstract class SimpleGetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T t) {
            countGet.decrementAndGet();
            if (countGet.get() == 0 && !getConfigError) {
                view.dismissLoading();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
            getConfigError = true;
            view.dismissLoading();
            view.onFailed(msg, ex, extraStr);
        }
    }

    /**
     * Shared by all writes in realSaveConfig; the success that brings countSet to zero, with no
     * failure seen, reports the save as done.
     */
    class SimpleSetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T t) {
            if (countSet.decrementAndGet() == 0 && !setConfigError) {
                view.dismissLoading();
                view.onSaveSuccess();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
            setConfigError = true;
            view.dismissLoading();
            view.onFailed(msg, ex, extraStr);
        }
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

}
