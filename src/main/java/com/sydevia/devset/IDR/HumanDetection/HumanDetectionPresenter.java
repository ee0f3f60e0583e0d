/*
 * Loads a device channel's PIR alarm configuration through the repository, pushes it to the view,
 * keeps the loaded AlarmInfoBean, applies edits to it and writes it back. getConfig must succeed
 * before saving: saveConfig reports failure at once when no bean is held, and the time-section
 * setters do nothing without one. The view calls the two setters and then saveConfig, so section
 * edits, the switch and the duration leave in one saveAlarmPIR call. Device types that
 * Define.isIDR recognises are woken before saving.
 */
package com.sydevia.devset.IDR.HumanDetection;

import android.os.Message;
import android.support.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;

public class HumanDetectionPresenter implements HumanDetectionContract.Presenter {
    private HumanDetectionContract.View view;
    private HumanDetectionRepository repository;
    /**
     * Config from the last successful getConfig; the setters and realSaveConfig modify this same
     * object, which is then sent back to the device.
     */
    private AlarmInfoBean alarmInfoBean;

    public HumanDetectionPresenter(HumanDetectionContract.View view) {
        this.view = view;
        repository = new HumanDetectionRepository();
    }

    /***
     * 获取配置
     * @param devId 设备ID
     * @param chn 通道ID
     */
    @Override
    public void getConfig(String devId, int chn) {
        view.showLoading(true, null);
        // 获取启用人体侦测配置
        repository.getAlarmPIR(devId, chn, new IDRCallback<AlarmInfoBean>() {
            @Override
            public void onSuccess(@Nullable AlarmInfoBean data) {
                // Stored before any view update, so a save started afterwards has a config to
                // modify.
                alarmInfoBean = data;
                view.dismissLoading();
                view.onUpdateEnable(data.Enable);
                view.onUpdateDuration(data.PIRCheckTime);
                // Time sections are shown only when the device's system function reports support;
                // if that query fails, nothing is reported and this code never shows the section
                // switches.
                repository.getSystemFunction(devId, new IDRCallback<SystemFunctionBean>() {
                    @Override
                    public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {
                        if (systemFunctionBean.OtherFunction.SupportPirTimeSection) {
                            // SupportPirTimeSection 为true表示支持多时间段开关
                            view.onUpdatePirTimeSection(data.PirTimeSection);
                        }
                    }

                    @Override
                    public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {

                    }
                });
            }

            @Override
            public void onFailed(Message msg, MsgContent ex, String extraStr) {
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });
    }

    /***
     * 保存配置
     * @param devId 设备ID
     * @param chn 通道ID
     * @param enable 开关状态
     * @param lastTime 警触发时长
     */
    @Override
    public void saveConfig(String devId, int chn, boolean enable, float lastTime) {
        if (alarmInfoBean == null) {
            // Without a loaded config there is nothing to write, so failure is reported without
            // contacting the device.
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
        } else {
            view.showLoading(true, FunSDK.TS("Saving"));
            boolean isIDR = Define.isIDR(DataCenter.Instance().getDeviceType(devId));
            // For devices Define.isIDR recognises, the save runs only after a successful wake; a
            // failed wake reports Wake_DoorBell_Failed and writes nothing.
            if (isIDR) {
                repository.idrWakeUp(devId, new IDRCallback<Object>() {
                    @Override
                    public void onSuccess(@Nullable Object data) {
                        realSaveConfig(devId, chn, enable, lastTime);
                    }

                    @Override
                    public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                        view.dismissLoading();
                        view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                    }
                });
            } else {
                realSaveConfig(devId, chn, enable, lastTime);
            }
        }
    }

    @Override
    public void setPirTimeSectionOne(boolean enable, String startEndTime, int weekMask) {
        // Changes apply only when the loaded config contains this section; otherwise the call has
        // no effect.
        if (alarmInfoBean != null && alarmInfoBean.PirTimeSection != null && alarmInfoBean.PirTimeSection.PirTimeSectionOne != null) {
            if (!StringUtils.isStringNULL(startEndTime)) {
                // Row text "HH:mm-HH:mm" splits at "-", e.g. "08:00-18:00" gives start "08:00" and
                // end "18:00"; empty text keeps the old times while the switch and mask are still
                // applied.
                String[] times = startEndTime.split("-");
                if (times != null) {
                    alarmInfoBean.PirTimeSection.PirTimeSectionOne.StartTime = times[0];
                    alarmInfoBean.PirTimeSection.PirTimeSectionOne.EndTime = times[1];
                }
            }
            alarmInfoBean.PirTimeSection.PirTimeSectionOne.Enable = enable;
            alarmInfoBean.PirTimeSection.PirTimeSectionOne.WeekMask = weekMask;
        }
    }

    @Override
    public void setPirTimeSectionTwo(boolean enable, String startEndTime, int weekMask) {
        // Same rules as section one, for the second section.
        if (alarmInfoBean != null && alarmInfoBean.PirTimeSection != null && alarmInfoBean.PirTimeSection.PirTimeSectionTwo != null) {
            if (!StringUtils.isStringNULL(startEndTime)) {
                String[] times = startEndTime.split("-");
                if (times != null) {
                    alarmInfoBean.PirTimeSection.PirTimeSectionTwo.StartTime = times[0];
                    alarmInfoBean.PirTimeSection.PirTimeSectionTwo.EndTime = times[1];
                }
            }
            alarmInfoBean.PirTimeSection.PirTimeSectionTwo.Enable = enable;
            alarmInfoBean.PirTimeSection.PirTimeSectionTwo.WeekMask = weekMask;
        }
    }

    private void realSaveConfig(String devId, int chn, boolean enable, float lastTime) {
        // The switch and duration go onto the bean that already holds the section edits, so one
        // call saves everything.
        alarmInfoBean.Enable = enable;
        alarmInfoBean.PIRCheckTime = lastTime;
        repository.saveAlarmPIR(devId, chn, alarmInfoBean, new IDRCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                view.dismissLoading();
                // Reports success only after the device accepts the write; the activity then
                // closes.
                view.onSaveSuccess(FunSDK.TS("Save_Success"));
            }

            @Override
            public void onFailed(Message msg, MsgContent ex, String extraStr) {
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Teardown is handed on to the repository.
        repository.onDestroy();
    }
}
