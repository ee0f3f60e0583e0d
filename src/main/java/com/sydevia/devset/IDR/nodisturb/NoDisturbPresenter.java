/*
 * Loads and saves a device's do-not-disturb configuration for NoDisturbContract.View through
 * NoDisturbRepository. Loading is a chain: the system-function query decides whether the
 * breath-lamp row is shown, and only when it succeeds is Consumer.NoDisturbing read and pushed
 * into the view. The loaded NoDisturbingInfoBean is kept and reused on save, which overwrites its
 * fields with the UI values and writes it back, waking IDR-type devices first. The inner callbacks
 * share countGet/countSet and the error flags, so loading is dismissed once and only the first
 * failure of a round is shown.
 */
package com.sydevia.devset.IDR.nodisturb;

import android.os.Message;
import android.support.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.BreathLampBean;
import com.lib.sdk.bean.NoDisturbingInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 免打扰管理
 */
public class NoDisturbPresenter implements NoDisturbContract.Presenter {

    private NoDisturbContract.View view;
    private NoDisturbRepository repository;
    private NoDisturbingInfoBean noDisturbingInfoBean;
    private BreathLampBean breathLampBean;
    /**
     * Number of outstanding requests in the current load or save round; each round resets it to 0
     * and then counts one request.
     */
    private AtomicInteger countGet, countSet;
    /**
     * Latches so that a round reports at most one failure; it is reset when a new round starts.
     */
    private boolean getConfigError = false;
    private boolean setConfigError = false;

    public NoDisturbPresenter(NoDisturbContract.View view) {
        this.view = view;
        repository = new NoDisturbRepository();
        countGet = new AtomicInteger();
        countSet = new AtomicInteger();
    }

    @Override
    public void getConfig(final String devId, int channelId) {
        view.showLoading(true, null);
        countGet.set(0);
        getConfigError = false;
        // The two reads run one after the other, so the counter reaches 0 at the system-function
        // success, which dismisses loading before the second read is sent. That second success
        // then takes the counter to -1 and dismisses nothing.
        countGet.incrementAndGet();
        repository.getSystemFunction(devId,
                new SimpleGetCallback<SystemFunctionBean>() {
                    @Override
                    public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {
                        super.onSuccess(systemFunctionBean);
                        // A null result skips the visibility update but still continues to the
                        // no-disturb read.
                        if (systemFunctionBean != null) {
                            view.onShowBreathLamp(systemFunctionBean.OtherFunction.SupportNotifyLight);
                        }
                        getNoDisturbingInfo(devId);
                    }

                    @Override
                    public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorStr) {
                        // A failure here ends the chain: the no-disturb read is not started, so
                        // noDisturbingInfoBean may remain null, and a later save then reports
                        // Save_Failed.
                        super.onFailed(msg, ex, errorStr);
                    }
                });

    }

    private void getNoDisturbingInfo(String devId) {
        repository.getNoDisturbingInfo(devId,
                new SimpleGetCallback<NoDisturbingInfoBean>() {
                    @Override
                    public void onSuccess(@Nullable NoDisturbingInfoBean noDisturbingInfoBean) {
                        if (noDisturbingInfoBean != null) {
                            // Kept for saveConfig, which edits and resends this same object.
                            NoDisturbPresenter.this.noDisturbingInfoBean = noDisturbingInfoBean;
                            view.onUpdateBreathLamp(noDisturbingInfoBean.isNotifyLightDnd());
                            view.onUpdateCall(noDisturbingInfoBean.isRingDownDnd());
                            view.onUpdateSwitch(noDisturbingInfoBean.isEnableDnd());
                            view.onUpdatePush(noDisturbingInfoBean.isMessageDnd());
                            view.onUpdateDeepSleep(noDisturbingInfoBean.isDeepSleepDnd());
                            view.onUpdateTime(noDisturbingInfoBean.getStartTime(),noDisturbingInfoBean.getEndTime());
                        }
                        super.onSuccess(noDisturbingInfoBean);
                    }

                    @Override
                    public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorStr) {
                        super.onFailed(msg, ex, errorStr);
                    }
                });
    }

    @Override
    public void saveConfig(final String devId, boolean isOpen, boolean isOpenBreathLamp, boolean isOpenCall, boolean isOpenPush, boolean isDeepSleep,
                           @Nullable String startTime, @Nullable String endTime) {
        // Without a loaded configuration there is nothing to send, so Save_Failed is reported
        // here without contacting the device.
        if (noDisturbingInfoBean == null) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }

        view.showLoading(true, FunSDK.TS("Saving"));
        // IDR device types are woken through the repository before the write; other types are
        // written directly.
        final int iDeviceType = DataCenter.Instance().getDeviceType(devId);
        if (Define.isIDR(iDeviceType)) {
            repository.idrWakeUp(devId, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object o) {
                    realSaveConfig(devId,isOpen,isOpenBreathLamp,isOpenCall,isOpenPush,isDeepSleep,startTime,endTime);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorStr) {
                    view.dismissLoading();
                    // On a wake failure this message replaces the repository's error, and no write
                    // is attempted.
                    view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            realSaveConfig(devId,isOpen,isOpenBreathLamp,isOpenCall,isOpenPush,isDeepSleep,startTime,endTime);
        }
    }

    private void realSaveConfig(final String devId, boolean isOpen, boolean isOpenBreathLamp, boolean isOpenCall, boolean isOpenPush, boolean isDeepSleep,
                                @Nullable String startTime, @Nullable String endTime) {
        countSet.set(0);
        setConfigError = false;
        countSet.incrementAndGet();
        // Fields are set on the loaded bean rather than on a new one, so settings the view does
        // not expose are sent back with their loaded values. Null times are stored as given.
        noDisturbingInfoBean.setEnableDnd(isOpen);
        noDisturbingInfoBean.setMessageDnd(isOpenPush);
        noDisturbingInfoBean.setRingDownDnd(isOpenCall);
        noDisturbingInfoBean.setNotifyLightDnd(isOpenBreathLamp);
        noDisturbingInfoBean.setDeepSleepDnd(isDeepSleep);
        noDisturbingInfoBean.setStartTime(startTime);
        noDisturbingInfoBean.setEndTime(endTime);

        repository.setNoDisturbingInfo(devId, noDisturbingInfoBean,
                new SimpleSetCallback<NoDisturbingInfoBean>() {
                    @Override
                    public void onSuccess(@Nullable NoDisturbingInfoBean noDisturbingInfoBean) {
                        super.onSuccess(noDisturbingInfoBean);
                    }

                    @Override
                    public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorStr) {
                        super.onFailed(msg, ex, errorStr);
                    }
                });
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    abstract class SimpleGetCallback<T> implements IDRCallback<T> {

        @Override
        public void onSuccess(@Nullable T t) {
            // Loading is dismissed only when the last pending request succeeds and no failure has
            // been shown in this round.
            if (countGet.decrementAndGet() == 0 && !getConfigError) {
                view.dismissLoading();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorStr) {
            // Later failures in the same round are ignored, so the user sees a single error.
            if (!getConfigError) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, errorStr);
            }
        }
    }

    class SimpleSetCallback<T> implements IDRCallback<T> {

        @Override
        public void onSuccess(@Nullable T t) {
            // The view gets onSaveSuccess only after every pending write of the round has
            // succeeded with no failure; in the activity this closes the screen.
            if (countSet.decrementAndGet() == 0 && !setConfigError) {
                view.dismissLoading();
                view.onSaveSuccess();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorStr) {
            if (!setConfigError) {
                setConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, errorStr);
            }
        }
    }
}
