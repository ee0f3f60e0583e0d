/*
 * Door lock variant of the preset edit presenter. It loads door locks from DoorLockRepository
 * instead of the sensor alarm config, converts them into the ConsumerSensorAlarm shape the base
 * class works on, and then reuses the inherited update and delete flow. Link changes are still
 * sent under the "SetConsSensorAlarm" name, so their replies complete in the base class's
 * onSuccess, but the payload is built as "OPDoorLockProCmd". Destroying it also releases the
 * repository.
 */
package com.sydevia.devset.preset.presenter;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;

import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPConsumerProCmdBean;
import com.lib.sdk.bean.SensorDevCfgList;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;
import com.sydevia.devset.preset.listener.PresetEditContract;

import java.util.ArrayList;
import java.util.List;

public class DoorlockPresenterAdapter extends PresetEditPresenter {
    private String devId;
    private DoorLockRepository repository;

    public DoorlockPresenterAdapter(Context ctx, PresetEditContract.IPresetEditView presetEditView, String devId) {
        super(ctx, presetEditView, devId);
        this.devId = devId;
        repository = DoorLockRepository.getInstance();
    }

    @Override
    public void loadSensorDev() {
        repository.getDoorLockInfo(devId,
                new IDRCallback<List<DoorLockBean>>() {
                    @Override
                    public void onSuccess(@Nullable List<DoorLockBean> doorLockBeans) {

                        // Results are dropped when the view is gone or the list is null or empty,
                        // leaving any earlier sensorAlarmBean in place.
                        if (presetEditView.isActive() && doorLockBeans != null && doorLockBeans.size() >= 1) {
                            // Stored in the inherited field so updatePresetLinkedSensor and the
                            // ClearPreset reply can find locks by DevID.
                            sensorAlarmBean = dlb2csaAdapter(doorLockBeans);
                            presetEditView.onLoadSensors(sensorAlarmBean.SensorDevCfgList);
                        }
                    }

                    @Override
                    public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorStr) {
                        presetEditView.onFailed();
                    }
                });
    }


    @Override
    void setPtzLink(int whichSensor, int chn, Object[] obj, int type) {
        currentType = type;
        if (sensorAlarmBean != null) {
            AlarmInfoBean currentConSensorAlarm = sensorAlarmBean.SensorDevCfgList.get(whichSensor).ConsSensorAlarm;
            currentConSensorAlarm.EventHandler.PtzEnable = true;
            // This EventHandler is the same object as the one in the DoorLockBean it came from, so
            // the edit also shows there.
            currentConSensorAlarm.EventHandler.PtzLink[chn] = obj;
            OPConsumerProCmdBean mOPConsumerProCmdBean = new OPConsumerProCmdBean();
            mOPConsumerProCmdBean.Cmd = "SetConsSensorAlarm";
            mOPConsumerProCmdBean.Arg1 = sensorAlarmBean.SensorDevCfgList.get(whichSensor).DevID;
            mOPConsumerProCmdBean.ConsSensorAlarm = currentConSensorAlarm;
            mConfigManager.sendCmd("SetConsSensorAlarm", 2046, HandleConfigData.getSendData("OPDoorLockProCmd",
                            "0x08", mOPConsumerProCmdBean)
                    , null, true);
        }
    }

    /**
     * Builds one SensorDevCfgList per lock, in list order, so index i matches lock i. Name, ID and
     * type carry over, and Enable and EventHandler go into a new AlarmInfoBean.
     */
    private ConsumerSensorAlarm dlb2csaAdapter(List<DoorLockBean> doorLockBeans) {
        ConsumerSensorAlarm faker = new ConsumerSensorAlarm();
        faker.CurMode = new ArrayList<>();
        faker.DefineName = new ArrayList<>();
        List<SensorDevCfgList> sensorDevCfgList = new ArrayList<>();
        for (int i = 0; i < doorLockBeans.size(); i++) {
            DoorLockBean bean = doorLockBeans.get(i);
            SensorDevCfgList sensorDevCfg = new SensorDevCfgList();
            sensorDevCfg.DevName = bean.DoorLockName;
            sensorDevCfg.DevID = bean.DoorLockID;
            sensorDevCfg.DevType = bean.DevType;
            AlarmInfoBean alarmInfoBean = new AlarmInfoBean();
            alarmInfoBean.Enable = bean.Enable;
            alarmInfoBean.EventHandler = bean.EventHandler;
            sensorDevCfg.ConsSensorAlarm = alarmInfoBean;
            sensorDevCfgList.add(sensorDevCfg);
        }

        faker.SensorDevCfgList = sensorDevCfgList;

        return faker;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        repository.onDestroy();
    }

}
