/*
 * Carries out the preset edit screen's commands through ConfigManager and reports each outcome to
 * the view once the asynchronous reply arrives in onSuccess or onFailed. Between sending and the
 * reply, currentType, currentPresetId and updatePresetBean remember what the reply must finish,
 * and sensorAlarmBean caches the sensor list read by loadSensorDev. A rename runs SetPresetName
 * and then relinks sensors if they are loaded. Clearing runs ClearPreset, unlinks a sensor that
 * pointed at the preset, and ends by deleting the local picture and notifying the view. Sensor
 * linking does nothing until loadSensorDev has filled sensorAlarmBean.
 */
package com.sydevia.devset.preset.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPConsumerProCmdBean;
import com.lib.sdk.bean.OPPTZControlBean;
import com.lib.sdk.bean.SensorDevCfgList;
import com.sydevia.devset.preset.listener.PresetDataSource;
import com.sydevia.devset.preset.listener.PresetEditContract;
import com.sydevia.devset.preset.model.LocalDataSouce;
import com.sydevia.devset.preset.model.bean.PresetBean;
import com.sydevia.manager.ConfigManager;
import com.sydevia.xinterface.OnConfigViewListener;

import java.util.List;

public class PresetEditPresenter implements PresetEditContract.IPresetEditPresenter, OnConfigViewListener {
    /**
     * Tells the shared SetConsSensorAlarm reply whether it completes an update or a delete.
     */
    static final int TYPE_UPDATE = 0;
    static final int TYPE_DELETE = TYPE_UPDATE + 1;

    PresetEditContract.IPresetEditView presetEditView;
    Context ctx;
    PresetDataSource dataSource;

    int currentType;
    int currentPresetId;
    ConsumerSensorAlarm sensorAlarmBean;
    PresetBean updatePresetBean;

    ConfigManager mConfigManager;

    public PresetEditPresenter(Context ctx, PresetEditContract.IPresetEditView presetEditView, String devId) {
        this.ctx = ctx;
        this.presetEditView = presetEditView;
        // Pictures are kept per preset on channel 0, the channel every command below uses.
        dataSource = new LocalDataSouce(ctx, devId, 0);
        // Registered under the runtime class's simple name, the same key onDestroy removes, so a
        // subclass registers and unregisters under its own name.
        mConfigManager = ConfigManager.getInstance(ctx, this.getClass().getSimpleName(), devId, this);
    }

    @Override
    public void removePreset(int presetId) {
        OPPTZControlBean mOPPTZControlBean = new OPPTZControlBean();
        mOPPTZControlBean.Command = "ClearPreset";
        mOPPTZControlBean.Parameter.Channel = 0;
        // The ID is saved for the ClearPreset reply, which deletes the picture and notifies the
        // view with it.
        mOPPTZControlBean.Parameter.Preset = currentPresetId = presetId;
        mConfigManager.sendCmd("ClearPreset", 1400, HandleConfigData.getSendData("OPPTZControl"
                , "0x08", mOPPTZControlBean)
                , null, true);
    }

    @Override
    public void updatePreset(PresetBean bean, boolean supportSetName) {
        updatePresetBean = bean;
        // With naming, the sensor update waits for the SetPresetName reply; without it, links are
        // updated right away.
        if (supportSetName) {
            updatePresetName(bean);
        } else {
            updatePresetLinkedSensor(bean);
        }
        // The local picture path is updated at once, whatever the device replies.
        updatePresetImg(bean);
    }

    private void updatePresetName(PresetBean bean) {
        OPPTZControlBean mOPPTZControlBean = new OPPTZControlBean();
        mOPPTZControlBean.Command = "SetPresetName";
        mOPPTZControlBean.Parameter.Channel = 0;
        mOPPTZControlBean.Parameter.Preset = currentPresetId = bean.presetId;
        mOPPTZControlBean.Parameter.PresetName = bean.name;
        mConfigManager.sendCmd("SetPresetName", 1400, HandleConfigData.getSendData("OPPTZControl"
                , "0x08", mOPPTZControlBean)
                , null, true);
    }

    private void updatePresetImg(PresetBean bean) {
        dataSource.updatePresetImg(bean.presetId, bean.imgPath);
    }

    private void updatePresetLinkedSensor(PresetBean bean) {
        if (sensorAlarmBean != null && sensorAlarmBean.SensorDevCfgList != null) {
            boolean hasUpdateFlag = false;
            // Gets -1 when linkedSensor is empty or matches no loaded sensor; no sensor is linked
            // then, but other links to this preset are still cleared below.
            int whichSensor = findSensorInList(bean.linkedSensor);
            if (whichSensor != -1) {
                linkWithSensor(whichSensor, bean.presetId);
                hasUpdateFlag = true;
            }

            for (int i = 0; i < sensorAlarmBean.SensorDevCfgList.size(); i++) {
                if (i != whichSensor) {
                    // Only channel 0's link is read. A link is a pair like {"Preset", 5}, and the
                    // second element is compared with the boxed Integer presetId.
                    Object[][] ptzLink = sensorAlarmBean.SensorDevCfgList.get(i).ConsSensorAlarm.EventHandler.PtzLink;
                    if (ptzLink[0][0].equals("Preset") && ptzLink[0][1].equals(bean.presetId)) {
                        // Writes {"None", 0} to unlink a sensor still pointing at this preset;
                        // each command sent here gets its own reply, and each reply notifies the
                        // view.
                        setPtzLink(i, 0, new Object[]{"None", 0}, TYPE_UPDATE);
                        hasUpdateFlag = true;
                    }
                }
            }

            // Nothing was sent, so no reply will come, and the view is told directly.
            if(!hasUpdateFlag){
                presetEditView.onUpdatePreset(bean);
            }
        }
    }

    @Override
    public void loadSensorDev() {
        // The reply arrives as config type 0 under "Consumer.SensorAlarm" and fills
        // sensorAlarmBean.
        mConfigManager.updateConfig("Consumer.SensorAlarm", -1, ConsumerSensorAlarm.class,
                true);
    }

    @Override
    public void onDestroy() {
        mConfigManager.removeListener(this.getClass().getSimpleName());
    }

    @Override
    public void onResume(Context context) {
        // Points the shared manager at the resumed screen's context.
        mConfigManager.setContext(context);
    }

    private void linkWithSensor(int whichSensor, int presetId) {
        setPtzLink(whichSensor, 0, new Object[]{"Preset", presetId}, TYPE_UPDATE);
    }

    void setPtzLink(int whichSensor, int chn, Object[] obj, int type) {
        currentType = type;
        // Edits the cached sensor entry in place before sending, so the local copy already shows
        // the new link; the whole AlarmInfoBean is sent, with the sensor's DevID as Arg1.
        if (sensorAlarmBean != null) {
            AlarmInfoBean currentConSensorAlarm = sensorAlarmBean.SensorDevCfgList.get(whichSensor).ConsSensorAlarm;
            currentConSensorAlarm.Enable = true;
            currentConSensorAlarm.EventHandler.PtzEnable = true;
            currentConSensorAlarm.EventHandler.PtzLink[chn] = obj;
            OPConsumerProCmdBean mOPConsumerProCmdBean = new OPConsumerProCmdBean();
            mOPConsumerProCmdBean.Cmd = "SetConsSensorAlarm";
            mOPConsumerProCmdBean.Arg1 = sensorAlarmBean.SensorDevCfgList.get(whichSensor).DevID;
            mOPConsumerProCmdBean.ConsSensorAlarm = currentConSensorAlarm;
            mConfigManager.sendCmd("SetConsSensorAlarm", 2046, HandleConfigData.getSendData("OPConsumerProCmd",
                            "0x08", mOPConsumerProCmdBean)
                    , null, true);
        }
    }

    private int findSensorInList(@Nullable String sensorId) {
        // Needs sensorAlarmBean to be loaded; its callers check that first.
        if (!TextUtils.isEmpty(sensorId)) {
            for (int i = 0; i < sensorAlarmBean.SensorDevCfgList.size(); i++) {
                if (sensorId.equals(sensorAlarmBean.SensorDevCfgList.get(i).DevID)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    @Override
    public void onFailed(String jsonName, int configType) {
        if (presetEditView.isActive()) {
            presetEditView.onFailed();
        }
    }

    @Override
    public void onSuccess(String jsonName, int configType) {
        dealwithOnSuccess(jsonName, configType);
    }

    private void dealwithOnSuccess(String jsonName, int configType) {
        // While the view is inactive, replies are ignored, including any pending update or delete.
        if (presetEditView.isActive()) {
            switch (configType) {
                // Type 0 carries config reads from updateConfig; type 2 below carries replies to
                // sendCmd, keyed by the command name.
                case 0: {
                    switch (jsonName) {
                        case "Consumer.SensorAlarm": {
                            sensorAlarmBean = (ConsumerSensorAlarm) mConfigManager.getConfig("Consumer.SensorAlarm");
                            // A missing config or sensor list leaves the view without an
                            // onLoadSensors call.
                            if (sensorAlarmBean != null && sensorAlarmBean.SensorDevCfgList != null) {
                                List<SensorDevCfgList> sensors = sensorAlarmBean.SensorDevCfgList;
                                presetEditView.onLoadSensors(sensors);
                            }
                        }
                        break;
                    }
                }
                break;
                case 2: {
                    switch (jsonName) {
                        case "SetConsSensorAlarm": {
                            // currentType is the value set by the most recent setPtzLink call.
                            if (currentType == TYPE_UPDATE) {
                                presetEditView.onUpdatePreset(updatePresetBean);
                            } else if (currentType == TYPE_DELETE) {
                                dataSource.deletePresetImg(currentPresetId);
                                presetEditView.onDeletedPreset(currentPresetId);
                            }
                        }
                        break;
                        case "ClearPreset": {
                            if (sensorAlarmBean != null && sensorAlarmBean.SensorDevCfgList != null) {
                                for (int i = 0; i < sensorAlarmBean.SensorDevCfgList.size(); i++) {
                                    Object[][] ptzLink = sensorAlarmBean.SensorDevCfgList.get(i).ConsSensorAlarm.EventHandler.PtzLink;
                                    // Stops at the first sensor linked to this preset.
                                    if (ptzLink[0][0].equals("Preset") && ptzLink[0][1].equals(currentPresetId)) {
                                        // unlink the sensor first; deletion completes on SetConsSensorAlarm
                                        setPtzLink(i, 0, new Object[]{"None", 0}, TYPE_DELETE);
                                        return;
                                    }
                                }
                            }
                            // No sensor was linked to the preset, so the delete finishes here.
                            dataSource.deletePresetImg(currentPresetId);
                            presetEditView.onDeletedPreset(currentPresetId);
                        }
                        break;
                        case "SetPresetName": {
                            if (sensorAlarmBean != null && sensorAlarmBean.SensorDevCfgList != null) {
                                // The rename succeeded; sensor links are updated next, and that
                                // step notifies the view.
                                updatePresetLinkedSensor(updatePresetBean);
                            } else {
                                // No sensor list was loaded, so the rename is the whole update.
                                presetEditView.onUpdatePreset(updatePresetBean);
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
}
