/*
 * Loads and saves a device's notification settings through chained repository calls. Loading runs
 * system info, then system function, then the WeChat ability check, which gates the WeChat-state
 * query; ring control is fetched in parallel when the function bean reports support. countGet and
 * countSet track pending reads and writes. SimpleGetCallback and SimpleSetCallback decrement them
 * and end loading or report save success at zero, while getConfigError and setConfigError suppress
 * that after a failure. saveConfig refuses to write when loading failed or produced no system
 * function data.
 */
package com.sydevia.devset.IDR.notice;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.idr.DevRingControlBean;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.service.AlarmPushService;

import java.util.concurrent.atomic.AtomicInteger;

public class NoticePresenter implements NoticeContract.Presenter {
    private Context context;
    /**
     * Built from systemInfoBean in getSysDevAbilityConfig, so it depends on the first load step
     * having succeeded.
     */
    private SysDevAbilityInfoBean sysDevAbilityInfoBean;
    private NoticeContract.View view;
    private NoticeRepository repository;
    private AtomicInteger countSet;
    private AtomicInteger countGet;
    /**
     * Set by any load failure and checked by saveConfig; getMoreConfig resets it just before the
     * WeChat query.
     */
    private boolean getConfigError = false;
    /**
     * Reset at the start of each save; once set, later write successes cannot report save success.
     */
    private boolean setConfigError = false;

    public NoticePresenter(Context context, NoticeContract.View view) {
        this.context = context;
        this.view = view;
        repository = new NoticeRepository();
        countSet = new AtomicInteger();
        countGet = new AtomicInteger();
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    @Override
    public void getConfig(String deviceId, int chn) {
        // Loading stays visible until a failure path or a counter reaching zero dismisses it.
        view.showLoading(true, null);
        repository.getSystemInfo(deviceId, -1, new IDRCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(@Nullable SystemInfoBean systemInfoBean) {
                // Stored for getSysDevAbilityConfig, which builds the ability bean from it.
                NoticePresenter.this.systemInfoBean = systemInfoBean;
                getSystemFucConfig(deviceId, chn);
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }

        });
    }

    private void getSystemFucConfig(String deviceId, int chn) {
        repository.getSystemFunction(deviceId, new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {
                NoticePresenter.this.systemFunctionBean = systemFunctionBean;
                getSysDevAbilityConfig(deviceId, chn);
                // The ring-control fetch starts alongside the ability check rather than after it.
                if (systemFunctionBean.OtherFunction.SupportDevRingControl) {
                    getDevRingControl(deviceId);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });

    }

    /**
     * Cached load results: saveConfig needs systemFunctionBean, and setDevRingControl resends
     * devRingControlBean.
     */
    private SystemInfoBean systemInfoBean;
    private SystemFunctionBean systemFunctionBean;
    private DevRingControlBean devRingControlBean;

    private void getSysDevAbilityConfig(String deviceId, int chn) {
        sysDevAbilityInfoBean = new SysDevAbilityInfoBean(systemInfoBean, deviceId, DataCenter.Instance().getDeviceType(deviceId));
        //微信报警
        repository.isWXAlarmNotifySupport(sysDevAbilityInfoBean, new IDRCallback<Boolean>() {
            @Override
            public void onSuccess(@Nullable Boolean isWXAlarmNotifySupport) {
                // When WeChat alarm is unsupported, loading ends here and onUpdateWXAlarm is not
                // called, so the WeChat row stays disabled.
                if (isWXAlarmNotifySupport) {
                    getMoreConfig(deviceId, chn);
                } else {
                    view.dismissLoading();
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });
    }

    private void getMoreConfig(String deviceId, int chn) {
        getConfigError = false;
        countGet.set(0);
        getWXAlramState(deviceId);
    }

    public void getWXAlramState(String deviceId) {
        // Login type 1 checks the user's WeChat binding with stored credentials first, type 5
        // queries the alarm state directly, and any other type reports WeChat as unsupported and
        // ends loading.
        switch (DataCenter.Instance().getLoginSType(context)) {
            case 1:
                String userName = SPUtil.getInstance(context).getSettingParam("user_username", "");
                String userPwd = SPUtil.getInstance(context).getSettingParam("user_password", "");
                // Each branch counts one pending read before starting its request.
                countGet.incrementAndGet();
                getWXStateNeedCheck(deviceId, userName, userPwd);
                break;
            case 5:
                countGet.incrementAndGet();
                getWXStateNoCheck(deviceId);
                break;
            default:
                view.dismissLoading();
                view.onUpdateWXAlarm(false, false);
        }
    }

    private void getWXStateNeedCheck(final String deviceId, String userName, String userPwd) {
        repository.getUserInfo(userName, userPwd, new SimpleGetCallback<UserInfoEntity>() {
            @Override
            public void onSuccess(@Nullable UserInfoEntity userInfoEntity) {
                // Only a WeChat-bound user gets the device state queried; otherwise the read is
                // counted as done and WeChat is shown as unsupported.
                if (userInfoEntity != null && userInfoEntity.getAuthorizesEntity().isWxBind()) {
                    getWXStateNoCheck(deviceId);
                } else {
                    super.onSuccess(userInfoEntity);
                    view.onUpdateWXAlarm(false, false);
                }
            }
        });
    }

    private void getWXStateNoCheck(String deviceId) {
        repository.getWXAlarmState(deviceId, new SimpleGetCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object o) {
                super.onSuccess(o);
                // A successful query is taken to mean the alarm is on.
                view.onUpdateWXAlarm(true, true);
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                // This one error code means WeChat is supported but switched off, not a load
                // failure. The callback ends loading itself when the counter reaches zero.
                if (msg != null && msg.arg1 == -604600) {
                    if (countGet.decrementAndGet() == 0) {
                        view.dismissLoading();
                    }
                    view.onUpdateWXAlarm(true, false);
                } else {
                    super.onFailed(msg, ex, extraStr);
                }
            }
        });
    }

    private void getDevRingControl(String deviceId) {
        repository.getDevRingControl(deviceId, new SimpleGetCallback<DevRingControlBean>() {
            @Override
            public void onSuccess(@Nullable DevRingControlBean devRingControlBean) {
                super.onSuccess(devRingControlBean);
                NoticePresenter.this.devRingControlBean = devRingControlBean;
                // Kept so that a save can change its enable flag and send it back.
                view.onUpdateDevRingCtrl(devRingControlBean.isEnable());
            }
        });
    }

    private void setDevRingControl(String deviceId, boolean devRingCtrlEnable) {
        // Without a fetched bean, nothing is written and no pending write is counted.
        if (devRingControlBean != null) {
            devRingControlBean.setEnable(devRingCtrlEnable);
            countSet.incrementAndGet();
            repository.setDevRingControl(deviceId, devRingControlBean, new SimpleSetCallback<>());
        }
    }

    @Override
    public void saveConfig(String deviceId, boolean xmAlarm, boolean supportWcAlarm, boolean wcAlarm, boolean allowDevCtrlRing) {
        // Saving after a failed or incomplete load would write values the screen never read, so
        // the save is rejected up front.
        if (getConfigError || systemFunctionBean == null) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, FunSDK.TS("Saving"));
        realSaveConfig(deviceId, xmAlarm, supportWcAlarm, wcAlarm, allowDevCtrlRing);
    }

    private void realSaveConfig(String deviceId, boolean xmAlarm, boolean supportWcAlarm, boolean wcAlarm, boolean allowDevCtrlRing) {

        // Cleared so a failure from an earlier save does not block this one.
        setConfigError = false;
        // countSet counts pending writes: one for push open or close, plus one when WeChat is
        // supported and one when ring control is written. For example, with only WeChat supported
        // the count is 2, and onSaveSuccess fires on
        // the second successful callback.
        countSet.set(0);
        countSet.incrementAndGet();
        if (xmAlarm) {
            // openAlarm needs the device name, taken from the stored device record.
            String devName = G.ToString(DataCenter.Instance().GetDBDeviceInfo(deviceId).st_1_Devname);
            repository.openAlarm(deviceId, devName, new SimpleSetCallback<>());
        } else {
            repository.closeAlarm(deviceId, new SimpleSetCallback<>());
        }
        if (supportWcAlarm) {
            countSet.incrementAndGet();
            if (wcAlarm) {
                repository.openWXAlarm(deviceId, new SimpleSetCallback<>());
            } else {
                repository.closeWXAlarm(deviceId, new SimpleSetCallback<>());
            }
        }
        // Adds its own pending write only when ring-control config was loaded.
        setDevRingControl(deviceId, allowDevCtrlRing);
    }

    /**
     * Base for read callbacks. Only the first failure is reported; later ones see getConfigError
     * already set and do nothing, so the user gets a single error.
     */
    abstract class SimpleGetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T t) {
            if (countGet.decrementAndGet() == 0 && !getConfigError) {
                view.dismissLoading();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
            if (!getConfigError) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        }
    }

    /**
     * Write callback shared by every save request. Any failure dismisses loading at once, and
     * onSaveSuccess runs only when the last pending write succeeds with no earlier failure.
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
            // For this what/arg1 pair the error is not shown; Google push is closed through
            // AlarmPushService instead.
            if (msg.what == 6000 && msg.arg1 == -221202) {
                AlarmPushService.closeGooglePush(context);
            } else {
                view.onFailed(msg, ex, extraStr);
            }

        }
    }
}
