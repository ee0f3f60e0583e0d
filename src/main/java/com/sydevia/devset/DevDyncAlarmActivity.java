/*
 * Loads the current device's motion-detect config and SystemInfo on start, then lets each row
 * change one alarm setting. FunSDK answers come back through OnFunSDKResult, sorted by message
 * number and config name. The motion-detect object is kept in mMotionDetect and sent back whole
 * when the arm box is tapped, and push link or unlink answers update the stored "device_push_<sn>"
 * flag. The SystemInfo answer can start a second request for the sensor config, and the preset row
 * is shown only when both answers qualify. Ring choices are stored in the shared settings, and
 * setRingTongShow reads them back.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SensorDevCfgList;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.alert.view.AlertSetActivity;
import com.sydevia.devset.preset.view.PresetActivity;
import com.sydevia.devset.preset.view.PresetPreActivity;
import com.sydevia.dialog.AlarmBellDlg;
import com.sydevia.dialog.AlarmIntervalDlg;
import com.sydevia.entity.AlarmInfoMapEntity;
import com.sydevia.utils.DeviceTypeUtil;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

import java.util.List;

/**
 * One-key arming of the current device: motion detection on or off (Detect.MotionDetect), its
 * alarm pushes to this phone ("device_push_<sn>", linked on the push server), how often the device
 * pushes (AlarmIntervalDlg), the ring an alarm sounds with (AlarmBellDlg), the smart alarm set-up
 * (AlertSetActivity) and, for a turning camera with sensors, presets linked to a sensor.
 */
public class DevDyncAlarmActivity extends BaseActivity {
    private static final String MOTION_DETECT = "Detect.MotionDetect";
    private static final String SENSOR_ALARM = "Consumer.SensorAlarm";
    private static final int REQUEST_CODE_PICK_RINGTONE = 1;

    /**
     * Parses config answers into objects and builds the send data with the config's full name; the
     * motion-detect load and save both go through this one instance.
     */
    private final HandleConfigData<Object> mConfigData = new HandleConfigData<Object>();
    /**
     * The device's last motion-detect object; it stays null until the first good answer, and the
     * arm box stays disabled until then.
     */
    private JSONObject mMotionDetect;
    private CheckBox mArm;
    private CheckBox mPush;
    private AlarmBellDlg mBellDlg;
    private AlarmIntervalDlg mIntervalDlg;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.devset_dync_alarm);
        ((XTitleBar) findViewById(R.id.dync_alarm_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mArm = (CheckBox) findViewById(R.id.dync_alarm_arm);
        mPush = (CheckBox) findViewById(R.id.dync_alarm_push);
        // Disabled until the motion-detect config arrives, so a tap cannot try to save before
        // there is an object to change.
        mArm.setEnabled(false);
        // Push starts ticked for a device never set here (default true); the stored flag is
        // rewritten only after a successful link or unlink answer.
        mPush.setChecked(SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(), true));
        ListenButtons(new int[]{R.id.dync_alarm_arm, R.id.dync_alarm_push, R.id.dync_alarm_interval, R.id.dync_alarm_ring,
                R.id.dync_alarm_smart, R.id.dync_alarm_preset});
        setRingTongShow();
        getLoadingDlg().show();
        // Both requests go out at once; OnFunSDKResult tells their answers apart by ex.str.
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), MOTION_DETECT, 4096, 0, 5000, 0);
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemInfo", 1024, -1, 5000, 0);
    }

    /** Shows the name of the chosen alarm ring. */
    public void setRingTongShow() {
        // An empty stored title means no ring has been picked, so the system default label shows.
        String title = SPUtil.getInstance(this).getSettingParam("ring_title", "");
        SetTextView(R.id.dync_alarm_ring_title, title.isEmpty() ? FunSDK.TS("ring_sys_default") : title);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.dync_alarm_arm:
                // Only the Enable field changes; every other motion-detect value is sent back as
                // the device gave it.
                if (mMotionDetect != null) {
                    mMotionDetect.put("Enable", mArm.isChecked());
                    getLoadingDlg().show();
                    FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), MOTION_DETECT,
                            mConfigData.getSendData(getFullName(MOTION_DETECT, 0), mMotionDetect), 0, 5000, 0);
                }
                break;
            case R.id.dync_alarm_push:
                getLoadingDlg().show();
                if (mPush.isChecked()) {
                    // The link uses the device's stored name, or its serial when DataCenter has no
                    // record of it.
                    SDBDeviceInfo info = DataCenter.Instance().GetDBDeviceInfo(GetCurDevId());
                    MpsClient.LinkDevEx(GetId(), GetCurDevId(), "", "",
                            info == null ? GetCurDevId() : G.ToStringByHtml(info.st_1_Devname), "", 0);
                } else {
                    MpsClient.UnlinkDev(GetId(), GetCurDevId(), 0);
                }
                break;
            case R.id.dync_alarm_interval:
                // Dialogs are built on first use and then reused; the interval dialog's callback
                // only writes the chosen text into the row.
                if (mIntervalDlg == null) {
                    mIntervalDlg = new AlarmIntervalDlg(this);
                    mIntervalDlg.setIntervalLs(new AlarmIntervalDlg.OnSetIntervalLs() {
                        @Override
                        public void setInterval(String interval) {
                            SetTextView(R.id.dync_alarm_interval_value, interval);
                        }
                    });
                }
                mIntervalDlg.show();
                break;
            case R.id.dync_alarm_ring:
                if (mBellDlg == null) {
                    mBellDlg = new AlarmBellDlg(this);
                }
                mBellDlg.show();
                break;
            case R.id.dync_alarm_smart:
                openActivity(AlertSetActivity.class);
                break;
            case R.id.dync_alarm_preset:
                // The intro comes until the preset screen has once been opened (it clears the flag).
                if (SPUtil.getInstance(this).getSettingParam("first_time_open_preset", true)) {
                    PresetPreActivity.actionStart(this, 0);
                } else {
                    PresetActivity.actionStart(this, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A ring picked in the system list from AlarmBellDlg's "more".
        if (requestCode == REQUEST_CODE_PICK_RINGTONE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                // Falls back to the URI's last path segment when the system cannot resolve a
                // Ringtone for it.
                String title = ringtone != null ? ringtone.getTitle(this) : uri.getLastPathSegment();
                // The URI, the choice flag and the title are stored together; setRingTongShow and
                // the ring dialog read them back.
                SPUtil.getInstance(this).setSettingParam("RingTongUri", uri.toString());
                SPUtil.getInstance(this).setSettingParam("ring_selcet_flag", AlarmBellDlg.RING_MORE);
                SPUtil.getInstance(this).setSettingParam("ring_title", title);
                // If the ring dialog has already been built, its label is updated too so it shows
                // the new ring.
                if (mBellDlg != null) {
                    mBellDlg.mShowRingTitle.setText(title);
                }
                setRingTongShow();
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Every answer closes the loading dialog, including the first of the two start-up answers.
        getLoadingDlg().dismiss();
        switch (msg.what) {
            case 5128:
                // Answers for SystemInfo or the sensor config go to checkPresetLinkage. Any other
                // answer is read as the motion-detect object; a failed or unparsable one only
                // shows a toast, and the arm box stays disabled if this was the first load.
                if ("SystemInfo".equals(ex.str) || SENSOR_ALARM.equals(ex.str)) {
                    checkPresetLinkage(msg.arg1, ex);
                } else if (msg.arg1 >= 0 && ex.pData != null && mConfigData.getDataObj(G.ToString(ex.pData), JSONObject.class)) {
                    mMotionDetect = (JSONObject) mConfigData.getObj();
                    mArm.setChecked(mMotionDetect.getBooleanValue("Enable"));
                    mArm.setEnabled(true);
                } else {
                    Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 5129:
                // On success the cached device list gets the new state. On failure the box and
                // mMotionDetect are both flipped back, so they match again before the next tap.
                if (msg.arg1 >= 0) {
                    updateListState(mArm.isChecked());
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                } else {
                    mArm.setChecked(!mArm.isChecked());
                    mMotionDetect.put("Enable", mArm.isChecked());
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
                }
                break;
            case 6000:
            case 6001:
                if (msg.arg1 >= 0) {
                    // A success stores true only for message 6000. A failure sets the box to the
                    // opposite value, so after a failed 6000 it ends up unticked.
                    SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), msg.what == 6000);
                } else {
                    mPush.setChecked(msg.what != 6000);
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Presets with sensor linkage are offered to a camera that turns (its SystemInfo hardware) and
     * has sensors (Consumer.SensorAlarm).
     */
    private void checkPresetLinkage(int result, MsgContent ex) {
        // A failed or empty answer just leaves the preset row hidden.
        if (result < 0 || ex.pData == null) {
            return;
        }
        HandleConfigData<Object> data = new HandleConfigData<Object>();
        // This takes two steps: the sensor config is asked for only after SystemInfo shows a
        // turning device, and the row appears only when that config lists at least one sensor.
        if ("SystemInfo".equals(ex.str)) {
            if (data.getDataObj(G.ToString(ex.pData), SystemInfoBean.class)
                    && DeviceTypeUtil.IsTurnRoundDevice(GetCurDevId(), (SystemInfoBean) data.getObj())) {
                FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), SENSOR_ALARM, 4096, -1, 5000, 0);
            }
        } else if (data.getDataObj(G.ToString(ex.pData), ConsumerSensorAlarm.class)) {
            List<SensorDevCfgList> sensors = ((ConsumerSensorAlarm) data.getObj()).SensorDevCfgList;
            if (sensors != null && !sensors.isEmpty()) {
                findViewById(R.id.dync_alarm_preset).setVisibility(View.VISIBLE);
            }
        }
    }

    /** The device list shows the new arm state without asking the device again. */
    private void updateListState(boolean armed) {
        List<AlarmInfoMapEntity> list = DataCenter.Instance().getAlarmInfoMapEntityList();
        // A null list is skipped. Every entry of the current device is updated, and one with no
        // alarm info gets a new AlarmInfoBean holding only Enable.
        for (int i = 0; list != null && i < list.size(); i++) {
            AlarmInfoMapEntity entity = list.get(i);
            if (GetCurDevId().equals(entity.getDevId()) && entity.getAlarmInfo() != null) {
                entity.getAlarmInfo().Enable = armed;
            } else if (GetCurDevId().equals(entity.getDevId())) {
                AlarmInfoBean info = new AlarmInfoBean();
                info.Enable = armed;
                entity.setAlarmInfo(info);
            }
        }
    }
}
