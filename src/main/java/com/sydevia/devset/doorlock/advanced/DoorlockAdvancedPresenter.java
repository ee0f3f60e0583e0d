/*
 * Loads a door-lock device's advanced settings in two rounds of asynchronous repository requests,
 * pushes each value to the view, and on save writes back only the groups that changed. getConfig
 * fetches the capability and system-info beans, and only after both succeed does getMoreConfig
 * issue the remaining reads, some gated by capability flags. Each round counts its outstanding
 * requests in an AtomicInteger that the callbacks count down. saveConfig is refused unless loading
 * finished without error; it then mutates the cached beans and sends one set request per changed
 * group, counted by countSet. After a failed save, the next save resends every group.
 */
package com.sydevia.devset.doorlock.advanced;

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
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.IDR.advanced.AdvancedPresenter;
import com.sydevia.widget.FishEyePlatformBean;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Presenter for the advanced settings screen; the beans read during loading are cached here and
 * later edited in place and sent back by the save path.
 */
public class DoorlockAdvancedPresenter implements DoorlockAdvancedContract.Presenter {

    private DoorlockAdvancedContract.View view;
    private DoorlockAdvancedRepository repository;
    /**
     * Outstanding load requests in the current round; reaching zero with no error ends the round.
     */
    private AtomicInteger countGet;
    /**
     * Outstanding save requests; reaching zero with no error reports save success.
     */
    private AtomicInteger countSet;
    private Context context;

    public DoorlockAdvancedPresenter(Context context, DoorlockAdvancedContract.View view) {
        this.context = context;
        this.view = view;
        repository = new DoorlockAdvancedRepository();
        countGet = new AtomicInteger();
        countSet = new AtomicInteger();
    }

    @Override
    public void onDestroy() {
        // Releases the repository created in the constructor.
        repository.onDestroy();
    }

    /**
     * Set by the first failure in a round so later failures are not reported again; setConfigError
     * also makes the next save resend everything.
     */
    private boolean getConfigError = false;
    private boolean setConfigError = false;

    /**
     * Set only when the second load round drains without error; saveConfig refuses to run until
     * then.
     */
    private boolean getConfigComplete = false;

    @Override
    public void getConfig(final String devId, final int chn) {
        view.showLoading(true, null);
        getConfigError = false;
        getConfigComplete = false;
        // Set to 2 before either request starts, so only the second returning success can reach
        // zero: function succeeds → 1, info succeeds → 0 → getMoreConfig.
        countGet.set(2);
        repository.getSystemFunction(devId, new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {
                DoorlockAdvancedPresenter.this.systemFunctionBean = systemFunctionBean;
                // getMoreConfig reads systemFunctionBean flags, so it must wait until both beans
                // are stored.
                if (countGet.decrementAndGet() == 0 && getConfigError == false) {
                    getMoreConfig(devId, chn);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                // Only the first failure of the pair hides loading and reports; the other callback
                // then does nothing.
                if (getConfigError) return;
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });

        repository.getSystemInfo(devId, chn, new IDRCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(@Nullable SystemInfoBean systemInfoBean) {
                DoorlockAdvancedPresenter.this.systemInfoBean = systemInfoBean;
                if (countGet.decrementAndGet() == 0 && getConfigError == false) {
                    getMoreConfig(devId, chn);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                if (getConfigError) return;
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });
    }

    /**
     * Filled by the load callbacks and mutated in place by realSaveConfig, which sends the whole
     * objects back to the device.
     */
    private SystemFunctionBean systemFunctionBean;
    private SystemInfoBean systemInfoBean;
    private List<SimplifyEncodeBean> simplifyEncodeBean;
    private EncodeCapabilityBean encodeCapabilityBean;
    private List<StorageInfoBean> storageInfoBeans;
    /**
     * The nullable beans stay null when their capability flag is off or there is no SD card, and
     * the save path skips them in that case.
     */
    @Nullable private List<RecordParamBean> recordParamBean;
    private NetworkPmsBean networkPmsBean;
    @Nullable private CapturePriorityBean capturePriorityBean;
    @Nullable private WifiWakeupBean wifiWakeupBean;
    @Nullable private NetWorkPushMsg netWorkPushMsg;
    private AlarmInfoBean PIRalarmInfoBean;
    private NetWorkSetEnableVideo netWorkSetEnableVideo;
    private List<StorageSnapshot> storageSnapshot;
    @Nullable private CameraFishEyeBean cameraFishEyeBean;
    @Nullable private FishEyePlatformBean fishEyePlatformBean;
    /**
     * True when the channel's partitions add up to a positive total size; gates the record request
     * on both load and save.
     */
    private boolean hasSDCard;

    @Nullable private AVEncSmartH264 avEncSmartH264;

    private void getMoreConfig(final String devId, final int chn) {

        // The counter restarts at zero and gains one before each request, so it ends at the number
        // issued: six fixed reads plus up to four flag-gated ones.
        countGet.set(0);
        getConfigError = false;
        countGet.incrementAndGet();//1
        repository.getSimplifyEncode(devId, new SimpleGetCallback<List<SimplifyEncodeBean>>() {

            @Override
            public void onSuccess(@Nullable List<SimplifyEncodeBean> simplifyEncodeBean) {
                super.onSuccess(simplifyEncodeBean);
                DoorlockAdvancedPresenter.this.simplifyEncodeBean = simplifyEncodeBean;

                // The device stores quality one-based while the view uses a zero-based index, e.g.
                // device quality 3 → index 2; realSaveConfig adds the 1 back.
                int recordQuality = simplifyEncodeBean.get(chn).MainFormat.Video.Quality;
                view.onUpdateRecordQuality(recordQuality - 1);
                // Capture quality is shown only when the device supports setting the snapshot
                // format.
                if (systemFunctionBean.OtherFunction.SupportSetSnapFormat) {
                    int captureQuality = simplifyEncodeBean.get(chn).SnapFormat.Video.Quality;
                    view.onUpdateCaptureQuality(captureQuality - 1);
                }
            }
        });

        countGet.incrementAndGet();//2
        repository.getEncodeCapability(devId, new SimpleGetCallback<EncodeCapabilityBean>() {
            @Override
            public void onSuccess(@Nullable EncodeCapabilityBean encodeCapabilityBean) {
                super.onSuccess(encodeCapabilityBean);
                DoorlockAdvancedPresenter.this.encodeCapabilityBean = encodeCapabilityBean;
            }
        });

        countGet.incrementAndGet();//3
        repository.getStorageInfo(devId, new SimpleGetCallback<List<StorageInfoBean>>() {
            @Override
            public void onSuccess(@Nullable List<StorageInfoBean> storageInfoBeanList) {
                DoorlockAdvancedPresenter.this.storageInfoBeans = storageInfoBeanList;

                // The storage list is indexed by channel; partition TotalSpace values are hex
                // strings summed via G.getIntFromHex, bounded by both PartNumber and the partition
                // list size.
                StorageInfoBean infoBean = storageInfoBeanList.get(chn);
                int totalSize = 0;
                if (infoBean != null) {
                    for (int i = 0; i < infoBean.PartNumber && i < infoBean.Partition.size(); i++) {
                        totalSize += G.getIntFromHex(infoBean.Partition.get(i).TotalSpace);
                    }
                }
                hasSDCard = totalSize > 0;
                view.onUpdateStorage(totalSize);

                if (hasSDCard) {
                    // The record request completes this pending count in place of the storage request
                    repository.getRecord(devId, new SimpleGetCallback<List<RecordParamBean>>() {
                        @Override
                        public void onSuccess(@Nullable List<RecordParamBean> recordParamBeanList) {
                            super.onSuccess(recordParamBeanList);
                            DoorlockAdvancedPresenter.this.recordParamBean = recordParamBeanList;
                            // ConfigRecord maps to type 0 when the first mask entry equals 0x07
                            // and to 1 otherwise; ManualRecord maps to 0; any other mode maps to
                            // 1.
                            if (recordParamBean.get(chn).RecordMode.equals("ConfigRecord")) {
                                boolean alwaysRecord = G.getIntFromHex(recordParamBean.get(chn).Mask[0][0]) == 0x07;
                                view.onUpdateRecordType(alwaysRecord ? 0 : 1);
                            } else if (recordParamBean.get(chn).RecordMode.equals("ManualRecord")) {
                                view.onUpdateRecordType(0);
                            } else {
                                view.onUpdateRecordType(1);
                            }
                        }
                    });
                } else {
                    // Without an SD card no record request is made, so the storage callback counts
                    // itself down here; with a card only the record callback does it.
                    super.onSuccess(storageInfoBeanList);
                }


            }
        });
        countGet.incrementAndGet();//4
        repository.getMessagePush(devId, new SimpleGetCallback<NetworkPmsBean>() {
            @Override
            public void onSuccess(@Nullable NetworkPmsBean networkPmsBean) {
                super.onSuccess(networkPmsBean);
                DoorlockAdvancedPresenter.this.networkPmsBean = networkPmsBean;
                view.onUpdatePushIntervals(networkPmsBean.PushInterval);
            }
        });
        // Optional reads follow the capability flags; each adds to the counter only when it is
        // actually sent.
        if (systemFunctionBean.OtherFunction.SupportCapturePriority) {
            countGet.incrementAndGet();
            repository.getCapturePriority(devId, new SimpleGetCallback<CapturePriorityBean>() {
                @Override
                public void onSuccess(@Nullable CapturePriorityBean capturePriorityBean) {
                    super.onSuccess(capturePriorityBean);
                    DoorlockAdvancedPresenter.this.capturePriorityBean = capturePriorityBean;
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
                    DoorlockAdvancedPresenter.this.wifiWakeupBean = wifiWakeupBean;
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
                    DoorlockAdvancedPresenter.this.netWorkPushMsg = netWorkPushMsg;
                    view.onUpdateBatteryPush(netWorkPushMsg.BatteryLow.Enable);
                }
            });
        }
        if (systemFunctionBean.OtherFunction.SupportPirAlarm) {
            countGet.incrementAndGet();
            // The PIR alarm is read on channel 0 regardless of chn, matching saveAlarmPIR in the
            // save path.
            repository.getAlarmPIR(devId, 0, new SimpleGetCallback<AlarmInfoBean>() {
                @Override
                public void onSuccess(@Nullable AlarmInfoBean alarmInfoBean) {
                    super.onSuccess(alarmInfoBean);
                    PIRalarmInfoBean = alarmInfoBean;
                    view.onUpdatePIRRecordLength(alarmInfoBean.EventHandler.RecordLatch);
                }
            });
        }

        // The video-enable and snapshot reads are unconditional, so the save path uses these beans
        // without null checks.
        countGet.incrementAndGet();
        repository.getSetEnableVideo(devId, new SimpleGetCallback<NetWorkSetEnableVideo>() {
            @Override
            public void onSuccess(@Nullable NetWorkSetEnableVideo netWorkSetEnableVideo) {
                super.onSuccess(netWorkSetEnableVideo);
                DoorlockAdvancedPresenter.this.netWorkSetEnableVideo = netWorkSetEnableVideo;
                view.onUpdateRecordLocalSave(netWorkSetEnableVideo.Enable);
            }
        });

        countGet.incrementAndGet();
        repository.getStorageSnapshot(devId, new SimpleGetCallback<List<StorageSnapshot>>() {
            @Override
            public void onSuccess(@Nullable List<StorageSnapshot> storageSnapshot) {
                super.onSuccess(storageSnapshot);
                DoorlockAdvancedPresenter.this.storageSnapshot = storageSnapshot;
                // Local capture save is reported as on only for the ManualSnap mode; any other
                // mode reads as off.
                view.onUpdateCaptureLocalSave(storageSnapshot.get(chn).SnapMode.equals("ManualSnap"));
            }
        });

    }

    /**
     * Shared countdown for load requests; every subclass must reach this onSuccess exactly once
     * per request or the counter never drains and loading stays visible.
     */
    abstract class SimpleGetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T t) {
            if (countGet.decrementAndGet() == 0 && getConfigError == false) {
                // Marks the load as usable for saving; the last response may still be updating the
                // view after loading is dismissed.
                getConfigComplete = true;
                view.dismissLoading();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
            // The first failure hides loading and reports; getConfigComplete stays false, so
            // saving is blocked until a successful reload.
            if (getConfigError == false) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        }
    }

    @Override
    public void saveConfig(final String devId, final int chn, @NonNull final DoorlockSaveBean saveBean) {
        // Saving needs every cached bean from a complete, error-free load; otherwise a failure
        // message is shown and no request is made.
        if (getConfigError == true || getConfigComplete == false) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, FunSDK.TS("Saving"));
        int deviceType = DataCenter.Instance().getDeviceType(devId);
        // IDR devices are woken first and the save starts only from the wake callback; a failed
        // wake ends the save with its own message.
        if (Define.isIDR(deviceType)) {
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

    private void realSaveConfig(String devId, int chn, DoorlockSaveBean saveBean) {
        // Captures whether the previous save failed, then clears the flag; since failed groups are
        // not tracked, a resend sends every group regardless of change.
        final boolean resend = setConfigError;
        setConfigError = false;
        countSet.set(0);

        boolean bSimplifyEncodeBean = false;//录像画质是否改变
        // Compares in the device's one-based scale: a view index 2 becomes quality 3, and a stored
        // 3 means no change.
        if (resend || simplifyEncodeBean.get(chn).MainFormat.Video.Quality != saveBean.record.quality + 1) {
            bSimplifyEncodeBean = true;
            simplifyEncodeBean.get(chn).MainFormat.Video.Quality = saveBean.record.quality + 1;
        }
        // Record and capture quality live in the same list, so the flag collects both changes and
        // the list is sent once.
        if (systemFunctionBean.OtherFunction.SupportSetSnapFormat && (resend || simplifyEncodeBean.get(chn).SnapFormat.Video.Quality != saveBean.capture.quality + 1)) {
            bSimplifyEncodeBean = true;
            simplifyEncodeBean.get(chn).SnapFormat.Video.Quality = saveBean.capture.quality + 1;
        }
        // Each set request adds one to countSet before it is sent, matching one countdown in
        // SimpleSetCallback.
        if (bSimplifyEncodeBean == true) {
            countSet.incrementAndGet();
            repository.setSimplifyEncode(devId, simplifyEncodeBean, new SimpleSetCallback<>());
        }

        // Sent only with an SD card, a loaded record bean, and when
        // AdvancedPresenter.putRecordType returns true for the channel's bean, new type and resend
        // flag.
        if (hasSDCard && recordParamBean != null && AdvancedPresenter.putRecordType(recordParamBean.get(chn), saveBean.record.type, resend)) {
            countSet.incrementAndGet();
            repository.setRecord(devId, recordParamBean, new SimpleSetCallback<>());
        }

        // PIRalarmInfoBean is null when PIR alarm is unsupported, so this group is skipped then.
        if (PIRalarmInfoBean != null && (resend || PIRalarmInfoBean.EventHandler.RecordLatch != saveBean.record.PIRRecordLength)) {
            PIRalarmInfoBean.EventHandler.RecordLatch = saveBean.record.PIRRecordLength;
            countSet.incrementAndGet();
            repository.saveAlarmPIR(devId, 0, PIRalarmInfoBean, new SimpleSetCallback<>());
        }

        // This bean, storageSnapshot and networkPmsBean are loaded unconditionally, so the
        // complete-load check above guarantees they are present.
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

        // Local capture save is stored as ManualSnap when on and ClosedSnap when off, the inverse
        // of the load mapping.
        if (resend || storageSnapshot.get(chn).SnapMode.equals(saveBean.capture.captureLoaclSave ? "ManualSnap" : "ClosedSnap") == false) {
            storageSnapshot.get(chn).SnapMode = saveBean.capture.captureLoaclSave ? "ManualSnap" : "ClosedSnap";
            countSet.incrementAndGet();
            repository.setStorageSnapshot(devId, storageSnapshot, new SimpleSetCallback<>());
        }
        if (resend || networkPmsBean.PushInterval != saveBean.other.pushIntervals) {
            networkPmsBean.PushInterval = saveBean.other.pushIntervals;
            countSet.incrementAndGet();
            repository.setMessagePush(devId, networkPmsBean, new SimpleSetCallback<>());
        }
        if (wifiWakeupBean != null && (resend || wifiWakeupBean.Type != saveBean.other.wifiWake)) {
            wifiWakeupBean.Type = saveBean.other.wifiWake;
            countSet.incrementAndGet();
            repository.setWifiWake(devId, wifiWakeupBean, new SimpleSetCallback<>());
        }
        if (netWorkPushMsg != null && (resend || netWorkPushMsg.BatteryLow.Enable != saveBean.other.enableLowBatteryPush)) {
            netWorkPushMsg.BatteryLow.Enable = saveBean.other.enableLowBatteryPush;
            // The low-battery preference is stored locally before the request is sent, so the
            // local value changes even if the request then fails.
            Define.putLowBatteryPush(context, devId, saveBean.other.enableLowBatteryPush);
            countSet.incrementAndGet();
            repository.setLowBatteryPush(devId, netWorkPushMsg, new SimpleSetCallback<>());
        }

        // Nothing differed, so no callback will ever fire; success is reported directly.
        if (countSet.get() == 0) {
            view.dismissLoading();
            view.onSaveSuccess();
        }

    }

    /**
     * Shared countdown for save requests, reporting success once after the last pending request.
     */
    class SimpleSetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T t) {
            // Success needs both a drained counter and no earlier failure in this save.
            if (countSet.decrementAndGet() == 0 && setConfigError == false) {
                view.dismissLoading();
                view.onSaveSuccess();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
            // Only the first failure is reported; the flag stays set so the next realSaveConfig
            // resends every group.
            if (setConfigError == false) {
                setConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }


        }
    }
}
