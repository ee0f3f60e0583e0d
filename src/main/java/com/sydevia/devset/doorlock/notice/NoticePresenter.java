/*
 * Loads and saves a door lock's notification settings for NoticeContract.View through two
 * repositories. Loading chains system info, system function and the WeChat-alarm capability check
 * into the WeChat alarm state. A door-lock info request runs alongside that chain and fills in the
 * message statistics switch. Saving sends the alarm, optional WeChat alarm and message statistics
 * requests together. countGet and countSet track the requests still open: loading ends, and a save
 * succeeds, when a counter drops to zero with no error flagged.
 */
package com.sydevia.devset.doorlock.notice;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.service.AlarmPushService;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NoticePresenter implements NoticeContract.Presenter {
    private Context context;
    private NoticeContract.View view;
    private NoticeRepository repository;

    private DoorLockRepository doorLockRepository;

    /**
     * These flags are shared by every callback in one load or save round. Once a flag is set,
     * counter-driven success no longer dismisses loading or reports success.
     */
    private boolean getConfigError = false, setConfigError = false;
    private AtomicInteger countSet, countGet;

    private SystemInfoBean systemInfoBean;
    private SystemFunctionBean systemFunctionBean;
    private SysDevAbilityInfoBean sysDevAbilityInfoBean;

    public NoticePresenter(Context context, NoticeContract.View view) {
        this.context = context;
        this.view = view;
        this.repository = new NoticeRepository();
        this.doorLockRepository = DoorLockRepository.getInstance();

        countSet = new AtomicInteger();
        countGet = new AtomicInteger();
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    @Override
    public void getConfig(final String devId, final int chn) {
        view.showLoading(true, null);
        getConfigError = false;
        countGet.set(0);
        repository.getSystemInfo(devId, -1, new IDRCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(@Nullable SystemInfoBean systemInfoBean) {
                NoticePresenter.this.systemInfoBean = systemInfoBean;
                getSystemFucConfig(devId, chn);
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });
        // Counts the door-lock info request, whose SimpleGetCallback success decrements it again.
        countGet.incrementAndGet();

        doorLockRepository.getDoorLockInfo(devId, new SimpleGetCallback<List<DoorLockBean>>() {
            @Override
            public void onSuccess(@Nullable List<DoorLockBean> data) {
                // super.onSuccess decrements first, so loading may be dismissed before the
                // statistics switch is updated.
                super.onSuccess(data);
                // Only the first DoorLockBean is used. A null or empty list, or a bean without
                // MessageStatistics, leaves the switch unchanged.
                if (data != null && !data.isEmpty()) {
                    DoorLockBean doorLockBean = data.get(0);
                    if (doorLockBean != null && doorLockBean.MessageStatistics != null) {
                        view.onUpdateMsgStatistics(doorLockBean.MessageStatistics.isEnable());
                    }
                }
            }
        });
    }

    private void getSystemFucConfig(final String devId, final int chn) {
        repository.getSystemFunction(devId, new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {
                NoticePresenter.this.systemFunctionBean = systemFunctionBean;
                getSysDevAbilityConfig(devId, chn);
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });
    }

    private void getSysDevAbilityConfig(final String devId, final int chn) {
        // Built from the systemInfoBean stored by the first step, so this must run only after
        // getSystemInfo succeeded.
        sysDevAbilityInfoBean = new SysDevAbilityInfoBean(systemInfoBean, devId, DataCenter.Instance().getDeviceType(devId));
        repository.isWXAlarmNotifySupport(sysDevAbilityInfoBean, new IDRCallback<Boolean>() {
            @Override
            public void onSuccess(@Nullable Boolean isWXAlarmNotifySupport) {
                // When WeChat alarm is not supported, loading ends here and onUpdateWXAlarm is
                // never called, so the WeChat row keeps its initial state.
                if (isWXAlarmNotifySupport) {
                    getMoreConfig(devId, chn);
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

    private void getMoreConfig(String devId, int chn) {
        getConfigError = false;
        // Restarting at 0 and adding one in getWXAlramState means a single WeChat-state response
        // brings the counter back to 0.
        countGet.set(0);
        // 获取摄像机微信报警状态
        getWXAlramState(devId);
    }

    public void getWXAlramState(String devId) {
        // Only login types 1 and 5 query the WeChat state. Any other type ends loading and hides
        // the row through onUpdateWXAlarm(false, false).
        switch (DataCenter.Instance().getLoginSType(context)) {
            case 1:
                // 需要检查云账号是否绑定微信
                String username = SPUtil.getInstance(context).getSettingParam("user_username", "");
                String password = SPUtil.getInstance(context).getSettingParam("user_password", "");
                countGet.incrementAndGet();
                getWXStateNeedCheck(devId, username, password);
                break;
            case 5:
                countGet.incrementAndGet();
                // 无需检查云账号是否绑定微信
                getWXStateNoCheck(devId);
                break;
            default:
                view.dismissLoading();
                view.onUpdateWXAlarm(false, false);
                break;
        }
    }

    private void getWXStateNeedCheck(final String devId, String username, String password) {
        repository.getUserInfo(username, password, new SimpleGetCallback<UserInfoEntity>() {
            @Override
            public void onSuccess(@Nullable UserInfoEntity userInfoEntity) {
                // If the account is bound, the counted request passes on to getWXStateNoCheck,
                // whose callback does the decrement. Otherwise the decrement happens here and the
                // row is hidden.
                if (userInfoEntity != null && userInfoEntity.getAuthorizesEntity().isWxBind()) {
                    getWXStateNoCheck(devId);
                }else {
                    super.onSuccess(userInfoEntity);
                    view.onUpdateWXAlarm(false, false);
                }
            }
        });
    }

    private void getWXStateNoCheck(final String devId) {
        repository.getWXAlarmState(devId, new SimpleGetCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object o) {
                super.onSuccess(o);
                view.onUpdateWXAlarm(true, true);
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                // This error code is handled as supported but off: the callback decrements the
                // counter itself and shows the row unchecked instead of reporting a failure.
                if (msg != null && msg.arg1 == -604600) {
                    if (countGet.decrementAndGet() == 0) {
                        view.dismissLoading();
                    }
                    view.onUpdateWXAlarm(true, false);
                }else {
                    super.onFailed(msg, ex, extraStr);
                }
            }
        });
    }

    @Override
    public void saveConfig(final String devId, boolean openAlarm, boolean supportWXAlarm, boolean openWXAlarm) {
        // Saving is refused if any load step failed or the system function result never arrived.
        if (getConfigError || systemFunctionBean == null) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, FunSDK.TS("Saving"));
        realSaveConfig(devId, openAlarm, supportWXAlarm, openWXAlarm);
    }

    private void realSaveConfig(String devId, boolean openAlarm, boolean supportWXAlarm, boolean openWXAlarm) {
        // 存在多个配置需要设置，而且互相之间不影响，所以直接一起设置，设置完毕时记得取消loading
        setConfigError = false;
        // countSet starts at 1 for the alarm call and gains 1 for the WeChat call and 1 for the
        // message statistics call; save success fires when a decrement brings it to 0.
        countSet.set(0);
        countSet.incrementAndGet();

        if (openAlarm) {
            // Opening the alarm also sends the device's stored name, converted with G.ToString.
            String devName = G.ToString(DataCenter.Instance().GetDBDeviceInfo(devId).st_1_Devname);
            repository.openAlarm(devId, devName, new SimpleSetCallback<>());
        } else {
            repository.closeAlarm(devId, new SimpleSetCallback<>());
        }

            // 微信报警设置
        if (supportWXAlarm) {
            countSet.incrementAndGet();
            if (openWXAlarm) {
                repository.openWXAlarm(devId, new SimpleSetCallback<>());
            }else {
                repository.closeWXAlarm(devId, new SimpleSetCallback<>());
            }
        }

        // 消息统计设置
        countSet.incrementAndGet();
        // The value is read from the view when sent. On failure, the switch is flipped back to the
        // opposite of that value before the shared failure handling runs.
        doorLockRepository.setMsgStatisticsEnable(devId, view.isMsgStatisticsEnable(), new SimpleSetCallback<Object>() {
            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                view.onUpdateMsgStatistics(!view.isMsgStatisticsEnable());
                super.onFailed(msg, ex, extraStr);
            }
        });

    }

    class SimpleSetCallback<T> implements IDRCallback<T> {

        @Override
        public void onSuccess(@Nullable T t) {
            // Exactly one response brings the counter to 0, and it reports success only if no
            // earlier set request failed.
            if (countSet.decrementAndGet() == 0 && !setConfigError) {
                view.dismissLoading();
                view.onSaveSuccess();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
            // Any failure marks the save round failed and hides loading. This specific what/arg1
            // pair closes Google push instead of showing an error.
            setConfigError = true;
            view.dismissLoading();
            if (msg != null && msg.what == 6000 && msg.arg1 == -221202) {
                AlarmPushService.closeGooglePush(context); // 关闭谷歌推送
            } else {
                view.onFailed(msg, ex, extraStr);
            }
        }
    }

    abstract class SimpleGetCallback<T> implements IDRCallback<T> {

        @Override
        public void onSuccess(@Nullable T t) {
            // The last load response to finish ends loading, unless an error has already done so.
            if (countGet.decrementAndGet() == 0 && !getConfigError) {
                view.dismissLoading();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
            // Only the first failure in a load round is shown; later ones find the flag already
            // set.
            if (!getConfigError) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        }
    }

}
