/*
 * Loads a device's advanced settings in two stages and writes edited values back. getConfig
 * fetches the system function and system info beans in parallel, and when both succeed
 * getMoreConfig sends the remaining reads. Some of those reads are sent only when a flag in the
 * function bean allows them, and each read caches its bean and pushes its value to the view.
 * saveConfig runs only after a complete, error-free load; it may wake the device first, then
 * realSaveConfig edits the cached beans in place and sends them. Two atomic counters track pending
 * reads and writes, the callback classes end loading or saving when a count reaches zero, and
 * error flags let only the first failure of a round reach the view.
 */
package com.sydevia.devset.IDR.advanced;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AVEncSmartH264;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.CapturePriorityBean;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.NetWorkPushMsg;
import com.lib.sdk.bean.NetWorkSetEnableVideo;
import com.lib.sdk.bean.NetworkPmsBean;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.StorageInfoBean;
import com.lib.sdk.bean.StorageSnapshot;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.WifiWakeupBean;
import com.lib.sdk.bean.idr.ForceShutDownModeBean;
import com.lib.sdk.bean.idr.NotifyLightBean;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.widget.FishEyePlatformBean;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AdvancedPresenter implements AdvancedContract.Presenter {

    private AdvancedContract.View view;
    private AdvancedRepository repository;

    private Context context;
    /**
     * Reads still pending in the current load stage: set to 2 by getConfig, then rebuilt by
     * getMoreConfig, which increments it before each request.
     */
    private AtomicInteger countGet;
    /**
     * Writes still pending in one save. If it is still zero after realSaveConfig has sent
     * everything, nothing was sent.
     */
    private AtomicInteger countSet;

    /**
     * Beans cached by the last load. realSaveConfig edits them in place and sends them back, so a
     * save relies on a finished load having filled them.
     */
    private SystemInfoBean systemInfoBean;
    private SystemFunctionBean systemFunctionBean;
    private List<StorageInfoBean> storageInfoBeans;
    private List<SimplifyEncodeBean> simplifyEncodeBean;
    private List<StorageSnapshot> storageSnapshot;
    private NetWorkSetEnableVideo netWorkSetEnableVideo;
    private AlarmInfoBean PIRalarmInfoBean;
    private ForceShutDownModeBean forceShutDownModeBean;
    private NotifyLightBean notifyLightBean;
    private NetworkPmsBean networkPmsBean;
    private EncodeCapabilityBean encodeCapabilityBean;

    /**
     * Fetched only when hasSDCard is true; realSaveConfig skips the record config while this is
     * null.
     */
    @Nullable
    private List<RecordParamBean> recordParamBean;
    /**
     * This bean and the nullable ones below are fetched only when their flag in systemFunctionBean
     * is set, and realSaveConfig skips each one while it is null.
     */
    @Nullable
    private NetWorkPushMsg netWorkPushMsg;
    @Nullable
    private CapturePriorityBean capturePriorityBean;
    @Nullable
    private WifiWakeupBean wifiWakeupBean;
    @Nullable
    private CameraFishEyeBean cameraFishEyeBean;
    @Nullable
    private AVEncSmartH264 avEncSmartH264;
    @Nullable
    private FishEyePlatformBean fishEyePlatformBean;

    /**
     * Set by the first failed read or write of a round so that later failures in that round are
     * not reported again. setConfigError also makes the next save resend every bean.
     */
    private boolean getConfigError = false;
    private boolean setConfigError = false;

    /**
     * Becomes true only when every read of getMoreConfig has succeeded; saveConfig refuses to run
     * before then.
     */
    private boolean getConfigComplete = false;

    /**
     * True when the summed partition capacity is above zero; it decides whether the record config
     * is fetched and saved.
     */
    private boolean hasSDCard;

    public AdvancedPresenter(Context context, AdvancedContract.View view) {
        this.context = context;
        this.view = view;
        repository = new AdvancedRepository();

        countGet = new AtomicInteger();
        countSet = new AtomicInteger();
    }


    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    @Override
    public void getConfig(String devId, int chn) {
        // The loading indicator stays up until SimpleGetCallback sees the last read of stage two
        // succeed, or until a failure dismisses it.
        view.showLoading(true, null);
        getConfigError = false;
        getConfigComplete = false;
        // Two parallel reads. Whichever finishes second starts stage two, because getMoreConfig
        // reads the support flags of systemFunctionBean.
        countGet.set(2);

        repository.getSystemFunction(devId, new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {
                AdvancedPresenter.this.systemFunctionBean = systemFunctionBean;
                if (countGet.decrementAndGet() == 0 && !getConfigError) {
                    getMoreConfig(devId, chn);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                // Only the first failure of the two requests is shown; a later failure returns
                // here.
                if (getConfigError) return;
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });

        repository.getSystemInfo(devId, chn, new IDRCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(@Nullable SystemInfoBean systemInfoBean) {
                AdvancedPresenter.this.systemInfoBean = systemInfoBean;
                if (countGet.decrementAndGet() == 0 && !getConfigError) {
                    getMoreConfig(devId, chn);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                // Same guard as above, so a failure of both requests produces a single message.
                if (getConfigError) return;
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });
    }

    private void getMoreConfig(String devId, int chn) {
        // Starts stage two from zero; the two stage-one successes have already brought the count
        // down.
        countGet.set(0);
        getConfigError = false;

        // Each request below adds one to countGet before it is sent, and its callback's
        // super.onSuccess removes it, so the load completes when all of them have returned.
        countGet.incrementAndGet();
        repository.getSimplifyEncode(devId, new SimpleGetCallback<List<SimplifyEncodeBean>>() {
            @Override
            public void onSuccess(@Nullable List<SimplifyEncodeBean> simplifyEncodeBean) {
                super.onSuccess(simplifyEncodeBean);
                AdvancedPresenter.this.simplifyEncodeBean = simplifyEncodeBean;
                // Worked example: a device quality of 3 is shown as option 2. realSaveConfig adds
                // the 1 back before comparing and writing.
                int recordQuality = simplifyEncodeBean.get(chn).MainFormat.Video.Quality; //减1，转成从0开始
                view.onUpdateRecordQuality(recordQuality - 1);
                // Capture quality is shown only when the device supports setting the snap format;
                // realSaveConfig checks the same flag before writing it.
                if (systemFunctionBean.OtherFunction.SupportSetSnapFormat) {
                    int captureQuality = simplifyEncodeBean.get(chn).SnapFormat.Video.Quality;
                    view.onUpdateCaptureQuality(captureQuality - 1);
                }
            }
        });

        countGet.incrementAndGet();
        repository.getEncodeCapability(devId, new SimpleGetCallback<EncodeCapabilityBean>() {
            @Override
            public void onSuccess(@Nullable EncodeCapabilityBean encodeCapabilityBean) {
                super.onSuccess(encodeCapabilityBean);
                AdvancedPresenter.this.encodeCapabilityBean = encodeCapabilityBean;
            }
        });

        countGet.incrementAndGet();
        repository.getStorageInfo(devId, new SimpleGetCallback<List<StorageInfoBean>>() {
            @Override
            public void onSuccess(@Nullable List<StorageInfoBean> storageInfoBeans) {
                AdvancedPresenter.this.storageInfoBeans = storageInfoBeans;
                // The storage entry is chosen by the channel index, the same way the encode and
                // snapshot lists are indexed.
                StorageInfoBean bean = storageInfoBeans.get(chn);
                int totalSize = 0; // 总容量
                if (bean != null) {
                    // Stops at whichever is smaller, PartNumber or the list size. With PartNumber
                    // 2 and three partitions, only the first two TotalSpace values are added.
                    for (int i = 0; i < bean.PartNumber && i < bean.Partition.size(); i++) {
                        totalSize += G.getIntFromHex(bean.Partition.get(i).TotalSpace);
                    }
                }

                hasSDCard = totalSize > 0;

                view.onUpdateStorage(totalSize);

                // With a card, this read's count is released only inside the record callback, so
                // loading also waits for the record config. Without a card, the else branch
                // releases it.
                if (hasSDCard) { //有Sdcard时，获取录像配置
                    repository.getRecord(devId, new SimpleGetCallback<List<RecordParamBean>>() {
                        @Override
                        public void onSuccess(@Nullable List<RecordParamBean> recordParamBeans) {
                            super.onSuccess(recordParamBeans);
                            AdvancedPresenter.this.recordParamBean = recordParamBeans;
                            //通过检测录像计划判断当前录像计划
                            if (recordParamBean.get(chn).RecordMode.equals("ConfigRecord")) {
                                // Mask 7 in the first entry of the first row means continuous
                                // recording (type 0); any other mask means alarm recording (type
                                // 1). putRecordType uses the same rule when saving.
                                boolean alwaysRecord = G.getIntFromHex(recordParamBean.get(chn).Mask[0][0]) == 7;
                                view.onUpdateRecordType(alwaysRecord ? 0 : 1);
                            } else if (recordParamBean.get(chn).RecordMode.equals("ManualRecord")) {
                                view.onUpdateRecordType(0); // 手动录像上看起来就是常录
                            } else {
                                view.onUpdateRecordType(1);
                            }
                        }
                    });
                } else {
                    // No card, so no record read: release this read's count here instead.
                    super.onSuccess(storageInfoBeans);
                }
            }
        });

        countGet.incrementAndGet();
        repository.getMessagePush(devId, new SimpleGetCallback<NetworkPmsBean>() {
            @Override
            public void onSuccess(@Nullable NetworkPmsBean networkPmsBean) {
                super.onSuccess(networkPmsBean);
                AdvancedPresenter.this.networkPmsBean = networkPmsBean;
                view.onUpdatePushIntervals(networkPmsBean.PushInterval);
            }
        });

        // Optional reads: each one is counted only if it is actually sent, so unsupported features
        // do not keep loading open.
        if (systemFunctionBean.OtherFunction.SupportCapturePriority) {
            countGet.incrementAndGet();
            repository.getCapturePriority(devId, new SimpleGetCallback<CapturePriorityBean>() {
                @Override
                public void onSuccess(@Nullable CapturePriorityBean capturePriorityBean) {
                    super.onSuccess(capturePriorityBean);
                    AdvancedPresenter.this.capturePriorityBean = capturePriorityBean;
                    view.onUpdateCapturePriority(capturePriorityBean.Type);
                }
            });
        }

        if (systemFunctionBean.OtherFunction.SupportWifiSmartWakeup) {
            countGet.incrementAndGet();
            repository.getWifiWake(devId, new SimpleGetCallback<WifiWakeupBean>() {
                @Override
                public void onSuccess(@Nullable WifiWakeupBean wifiWakeupBean) {
                    super.onSuccess(wifiWakeupBean);
                    AdvancedPresenter.this.wifiWakeupBean = wifiWakeupBean;
                    view.onUpdateWifiWake(wifiWakeupBean.Type);
                }
            });
        }

        if (systemFunctionBean.OtherFunction.SupportPushLowBatteryMsg) {
            countGet.incrementAndGet();
            repository.getLowBatteryPush(devId, new SimpleGetCallback<NetWorkPushMsg>() {
                @Override
                public void onSuccess(@Nullable NetWorkPushMsg netWorkPushMsg) {
                    super.onSuccess(netWorkPushMsg);
                    AdvancedPresenter.this.netWorkPushMsg = netWorkPushMsg;
                    view.onUpdateBatteryPush(netWorkPushMsg.BatteryLow.Enable);
                }
            });
        }

        if (systemFunctionBean.OtherFunction.SupportForceShutDownControl) {
            countGet.incrementAndGet();
            repository.getForceShutDownMode(devId, new SimpleGetCallback<ForceShutDownModeBean>() {
                @Override
                public void onSuccess(@Nullable ForceShutDownModeBean forceShutDownModeBean) {
                    super.onSuccess(forceShutDownModeBean);
                    // A null result is still counted as done, but the field keeps its earlier
                    // value and the view is not updated.
                    if (forceShutDownModeBean != null) {
                        AdvancedPresenter.this.forceShutDownModeBean = forceShutDownModeBean;
                        view.onUpdateShutDownMode(forceShutDownModeBean.getShutDownMode());
                    }
                }
            });
        }

        if (systemFunctionBean.OtherFunction.SupportNotifyLight) {
            countGet.incrementAndGet();
            repository.getNotifyLight(devId, new SimpleGetCallback<NotifyLightBean>() {
                @Override
                public void onSuccess(@Nullable NotifyLightBean notifyLightBean) {
                    super.onSuccess(notifyLightBean);
                    if (notifyLightBean != null) {
                        AdvancedPresenter.this.notifyLightBean = notifyLightBean;
                        view.onUpdateNotifyLight(notifyLightBean.isEnable());
                    }
                }
            });
        }

        if (systemFunctionBean.OtherFunction.SupportPirAlarm) {
            countGet.incrementAndGet();
            // The PIR alarm config is read and saved with channel 0, whatever chn is.
            repository.getAlarmPIR(devId, 0, new SimpleGetCallback<AlarmInfoBean>() {
                @Override
                public void onSuccess(@Nullable AlarmInfoBean alarmInfoBean) {
                    super.onSuccess(alarmInfoBean);
                    AdvancedPresenter.this.PIRalarmInfoBean = alarmInfoBean;
                    view.onUpdatePIRRecordLength(alarmInfoBean.EventHandler.RecordLatch);
                }
            });
        }

        // These two reads are always sent, so realSaveConfig uses their beans without checking for
        // null.
        countGet.incrementAndGet();
        repository.getSetEnableVideo(devId, new SimpleGetCallback<NetWorkSetEnableVideo>() {
            @Override
            public void onSuccess(@Nullable NetWorkSetEnableVideo netWorkSetEnableVideo) {
                super.onSuccess(netWorkSetEnableVideo);
                AdvancedPresenter.this.netWorkSetEnableVideo = netWorkSetEnableVideo;
                view.onUpdateRecordLocalSave(netWorkSetEnableVideo.Enable);
            }
        });

        countGet.incrementAndGet();
        repository.getStorageSnapshot(devId, new SimpleGetCallback<List<StorageSnapshot>>() {
            @Override
            public void onSuccess(@Nullable List<StorageSnapshot> storageSnapshot) {
                super.onSuccess(storageSnapshot);
                AdvancedPresenter.this.storageSnapshot = storageSnapshot;
                // Local capture saving shows as on only when the mode is "ManualSnap";
                // realSaveConfig writes "ManualSnap" or "ClosedSnap" back.
                view.onUpdateCaptureLocalSave(storageSnapshot.get(chn).SnapMode.equals("ManualSnap"));
            }
        });
    }

    @Override
    public void saveConfig(String devId, int chn, @NonNull SaveBean saveBean) {
        // A save without a full, error-free load would work on missing beans, so it fails at once
        // and sends no request.
        if (getConfigError || !getConfigComplete) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }

        view.showLoading(true, FunSDK.TS("Saving"));

        // Devices of the IDR type are woken before writing. If the wake-up fails, saving stops
        // with its own message and nothing is written.
        if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
            repository.idrWakeUp(devId, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object o) {
                    realSaveConfig(devId, chn, saveBean);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                    view.dismissLoading();
                    view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            realSaveConfig(devId, chn, saveBean);
        }
    }

    /**
     * Only settings that differ from the cached beans are sent, or all of them after a failed
     * save, and force shutdown and notify light whenever the device supports them. Each cached bean is updated in
     * place before its request.
     */
    private void realSaveConfig(String devId, int chn, SaveBean saveBean) {
        // Remembers whether the previous save failed. If it did, every bean present is sent
        // whatever its value; the flag is then cleared for this round.
        final boolean resend = setConfigError;
        setConfigError = false;
        countSet.set(0);

        boolean bSimplifyEncodeBean = false;
        // Worked example: view quality 2 becomes device value 3. If the cached value is already 3
        // and this is not a resend, nothing is marked for sending.
        if (resend || simplifyEncodeBean.get(chn).MainFormat.Video.Quality != saveBean.record.quality + 1) {
            bSimplifyEncodeBean = true;
            simplifyEncodeBean.get(chn).MainFormat.Video.Quality = saveBean.record.quality + 1;
        }
        if (systemFunctionBean.OtherFunction.SupportSetSnapFormat) {
            if (resend || simplifyEncodeBean.get(chn).SnapFormat.Video.Quality != saveBean.capture.quality + 1) {
                bSimplifyEncodeBean = true;
                simplifyEncodeBean.get(chn).SnapFormat.Video.Quality = saveBean.capture.quality + 1;
            }
        }

        // One request carries both the main and snap qualities, because both sit in the same list.
        if (bSimplifyEncodeBean) {
            countSet.incrementAndGet();
            repository.setSimplifyEncode(devId, simplifyEncodeBean, new SimpleSetCallback<>());
        }

        // putRecordType both decides and edits the bean. Because of short-circuiting, it runs only
        // when there is a card and a record config.
        if (hasSDCard && recordParamBean != null && putRecordType(recordParamBean.get(chn), saveBean.record.type, resend)) {
            countSet.incrementAndGet();
            repository.setRecord(devId, recordParamBean, new SimpleSetCallback<>());
        }

        if (PIRalarmInfoBean != null) {
            // The cached value is updated before the request, so the next comparison is made
            // against the saved value.
            if (resend || PIRalarmInfoBean.EventHandler.RecordLatch != saveBean.record.PIRRecordLength) {
                PIRalarmInfoBean.EventHandler.RecordLatch = saveBean.record.PIRRecordLength;
                countSet.incrementAndGet();
                repository.saveAlarmPIR(devId, 0, PIRalarmInfoBean, new SimpleSetCallback<>());
            }
        }

        // This bean, storageSnapshot and networkPmsBean are always fetched by a full load, so they
        // are used without null checks.
        if (resend || netWorkSetEnableVideo.Enable != saveBean.record.recordLocalSave) {
            netWorkSetEnableVideo.Enable = saveBean.record.recordLocalSave;
            countSet.incrementAndGet();
            repository.setSetEnableVideo(devId, netWorkSetEnableVideo, new SimpleSetCallback<>());
        }

        if (capturePriorityBean != null) {
            if (resend || capturePriorityBean.Type != saveBean.capture.priority) {
                capturePriorityBean.Type = saveBean.capture.priority;
                countSet.incrementAndGet();
                repository.setCapturePriority(devId, capturePriorityBean, new SimpleSetCallback<>());
            }
        }

        // true maps to "ManualSnap" and false to "ClosedSnap", the same mapping used when loading.
        if (resend || !storageSnapshot.get(chn).SnapMode.equals(saveBean.capture.captureLoaclSave ? "ManualSnap" : "ClosedSnap")) {
            storageSnapshot.get(chn).SnapMode = saveBean.capture.captureLoaclSave ? "ManualSnap" : "ClosedSnap";
            countSet.incrementAndGet();
            repository.setStorageSnapshot(devId, storageSnapshot, new SimpleSetCallback<>());
        }

        if (resend || networkPmsBean.PushInterval != saveBean.other.pushIntervals) {
            networkPmsBean.PushInterval = saveBean.other.pushIntervals;
            countSet.incrementAndGet();
            repository.setMessagePush(devId, networkPmsBean, new SimpleSetCallback<>());
        }

        if (wifiWakeupBean != null) {
            if (resend || wifiWakeupBean.Type != saveBean.other.wifiWake) {
                wifiWakeupBean.Type = saveBean.other.wifiWake;
                countSet.incrementAndGet();
                repository.setWifiWake(devId, wifiWakeupBean, new SimpleSetCallback<>());
            }
        }

        if (netWorkPushMsg != null) {
            if (resend || netWorkPushMsg.BatteryLow.Enable != saveBean.other.enableLowBatteryPush) {
                netWorkPushMsg.BatteryLow.Enable = saveBean.other.enableLowBatteryPush;
                // Besides the device request, the choice is also stored through
                // Define.putLowBatteryPush with this presenter's context.
                Define.putLowBatteryPush(context, devId, saveBean.other.enableLowBatteryPush);
                countSet.incrementAndGet();
                repository.setLowBatteryPush(devId, netWorkPushMsg, new SimpleSetCallback<>());
            }
        }

        // Force shutdown and the notify light are not compared with the cached value; whenever
        // they were loaded, they are sent on every save.
        if (forceShutDownModeBean != null) {
            forceShutDownModeBean.setShutDownMode(saveBean.other.shutDownMode);
            countSet.incrementAndGet();
            repository.setForceShutDownMode(devId, forceShutDownModeBean, new SimpleSetCallback<>());
        }

        if (notifyLightBean != null) {
            notifyLightBean.setEnable(saveBean.other.enableNotifyLight);
            countSet.incrementAndGet();
            repository.setNotifyLight(devId, notifyLightBean, new SimpleSetCallback<>());
        }

        // Nothing was sent, so no SimpleSetCallback will report success; it is reported here
        // instead.
        if (countSet.get() == 0) {
            view.dismissLoading();
            view.onSaveSuccess();
        }
    }

    /**
     * Writes the record type of the view (0 records always, mask 7; 1 on alarms, mask 6) into the
     * record config, all day on every day. The type is read back as on loading: ManualRecord, or
     * ConfigRecord with mask 7, is 0. Returns false when the config already has the type and
     * nothing is to be resent.
     */
    public static boolean putRecordType(RecordParamBean record, int type, boolean resend) {
        // && binds tighter than ||, so ManualRecord gives 0 on its own, and ConfigRecord gives 0
        // only when its mask is 7.
        int recordType = "ManualRecord".equals(record.RecordMode)
                || "ConfigRecord".equals(record.RecordMode) && G.getIntFromHex(record.Mask[0][0]) == 7 ? 0 : 1;
        if (!resend && recordType == type) {
            return false;
        }
        record.RecordMode = "ConfigRecord";
        // Only the first entry of each of the seven rows is overwritten; any other entries in
        // those rows keep their values.
        for (int i = 0; i < 7; ++i) {
            record.Mask[i][0] = G.getHexFromInt(type == 0 ? 7 : 6);
            record.TimeSection[i][0] = "1 00:00:00-24:00:00";
        }
        return true;
    }

    /**
     * Shared read callback. Subclasses call super.onSuccess to release their count. When the count
     * reaches zero with no error, the load is marked complete and loading ends. The first failure
     * reports and blocks the load from completing.
     */
    class SimpleGetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T t) {
            if (countGet.decrementAndGet() == 0 && !getConfigError) {
                getConfigComplete = true;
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
     * Shared write callback. The last success of a round with no failure reports that the save
     * succeeded. The first failure reports and sets setConfigError, so the next save resends
     * everything.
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
            if (!setConfigError) {
                setConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        }
    }
}
