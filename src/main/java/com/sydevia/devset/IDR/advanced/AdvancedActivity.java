/*
 * Shows and edits a device's advanced recording, capture, wake, push, forced-sleep and
 * notify-light settings on channel 0. initView builds every spinner row and toggle in a disabled
 * state, and createWeakResult asks the presenter for the configuration. The presenter answers
 * through the onUpdate callbacks, most of which enable their row and select the position that
 * matches the device value. Spinner touches and toggle clicks set hasModified, which makes back
 * navigation ask before leaving. The title bar's right button collects every control into a
 * SaveBean for the presenter, and onSaveSuccess clears the flag and closes the screen.
 */
package com.sydevia.devset.IDR.advanced;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.widget.SpinnerSelectItem;

import java.util.ArrayList;
import java.util.List;

public class AdvancedActivity extends MVPBaseActivity<AdvancedContract.Presenter> implements AdvancedContract.View {
    LinearLayout captureSetItem;
    //录像质量
    private String[] qualities = new String[]{
            FunSDK.TS("Poor")
            , FunSDK.TS("Bad")
            , FunSDK.TS("General")
            , FunSDK.TS("Good")
            , FunSDK.TS("Better")
            , FunSDK.TS("Best")};
    //录像时长
    private String[] lengths = new String[]{5 + FunSDK.TS("s"), 10 + FunSDK.TS("s"), 15 + FunSDK.TS("s"),};
    //录像方式
    private String[] recordTypes = new String[]{FunSDK.TS("Always_record")
            , FunSDK.TS("Smart_record")
    };
    //抓拍优先
    private String[] capturePriorities = new String[]{FunSDK.TS("close")
            , FunSDK.TS("Auto_model")};
    /**
     * Label order follows the contract's numbering (0 wake with device, 1 smart wake), because
     * saveConfig sends the selected position itself as wifiWake.
     */
    private String[] wifiWakes = new String[]{FunSDK.TS("Wake_with_dev")
            , FunSDK.TS("Smart_wake")};
    private String[] externalPowers = new String[]{FunSDK.TS("Always_wake")
            , FunSDK.TS("Smart_wake")};
    /**
     * Labels for push intervals; initView pairs them with the values 10, 30 and 120 seconds, and
     * onUpdatePushIntervals maps device values onto these three positions.
     */
    private String[] pushIntervals = new String[]{10 + FunSDK.TS("s")
            , 30 + FunSDK.TS("s")
            , 120 + FunSDK.TS("s")};
    /**
     * Position 0 is paired with 10 minutes and position 1 with 0, the contract's value for no
     * forced sleep, so "Never" must stay second.
     */
    private String[] shutDownMode = new String[]{
            10 + FunSDK.TS("minute")
            , FunSDK.TS("Never")
    };
    /**
     * Set only by user interaction (spinner touch or toggle click), read by onBackPressed to
     * decide whether to prompt, and cleared in onSaveSuccess.
     */
    private boolean hasModified = false;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.idrset_advanced_act);
        initView();
    }

    private void initView() {
        //触发 goback
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        //保存配置
        ((XTitleBar) findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });

        // Each add also stores the row in its own field. The list is used only to disable all rows
        // at once below.
        spinnerSelectItems = new ArrayList<>();
        spinnerSelectItems.add(ssiRecordQuality = findViewById(R.id.adv_record_quality));
        spinnerSelectItems.add(ssiRecordLength = findViewById(R.id.adv_record_length));
        spinnerSelectItems.add(ssiRecordType = findViewById(R.id.adv_record_type));
        spinnerSelectItems.add(ssiCaptureQuality = findViewById(R.id.adv_capture_quality));
        spinnerSelectItems.add(ssiCapturePriority = findViewById(R.id.adv_capture_priority));
        spinnerSelectItems.add(ssiWifiWake = findViewById(R.id.adv_wifi_wake));
        spinnerSelectItems.add(ssiExternalPower = findViewById(R.id.adv_external_power));
        spinnerSelectItems.add(ssiPushIntervals = findViewById(R.id.adv_push_interval));
        spinnerSelectItems.add(ssiPIRRecordLength = findViewById(R.id.adv_PIR_record_length));
        spinnerSelectItems.add(ssiShutDown = findViewById(R.id.adv_force_shut_down_mode));
        lsiLowBatteryPush = (ListSelectItem) findViewById(R.id.adv_low_battery_push);
        lsiCaptureLoaclSave = (ListSelectItem) findViewById(R.id.adv_capture_loacl_save);
        lsiRecordLoaclSave = (ListSelectItem) findViewById(R.id.adv_record_loacl_save);
        captureSetItem = (LinearLayout) findViewById(R.id.adv_capture_set);
        lsiBreathLamp = (ListSelectItem) findViewById(R.id.adv_breath_lamp);

        // Inner spinners are collected in the same way, so that one loop can attach the selection
        // and touch listeners to all of them.
        spinners = new ArrayList<>();
        spinners.add(spRecordQuality = ssiRecordQuality.getSpinner());
        spinners.add(spRecordLength = ssiRecordLength.getSpinner());
        spinners.add(spRecordType = ssiRecordType.getSpinner());
        spinners.add(spCaptureQuality = ssiCaptureQuality.getSpinner());
        spinners.add(spCapturePriority = ssiCapturePriority.getSpinner());
        spinners.add(spWifiWake = ssiWifiWake.getSpinner());
        spinners.add(spExternalPower = ssiExternalPower.getSpinner());
        spinners.add(spPushIntervals = ssiPushIntervals.getSpinner());
        spinners.add(spPIRRecordLength = ssiPIRRecordLength.getSpinner());
        spinners.add(spShutDown = ssiShutDown.getSpinner());

        // Spinners given a value array are the ones saveConfig reads through GetIntValue. The
        // others are saved by position, so their label order must match the device's numbering
        // (quality 0 Poor up to 5 Best).
        InitSpinnerText(spRecordQuality, qualities, null);
        InitSpinnerText(spRecordLength, lengths, new int[]{5, 10, 15});
        InitSpinnerText(spRecordType, recordTypes, null);
        InitSpinnerText(spPIRRecordLength, lengths, new int[]{5, 10, 15});
        InitSpinnerText(spCaptureQuality, qualities, null);
        InitSpinnerText(spCapturePriority, capturePriorities, null);
        InitSpinnerText(spWifiWake, wifiWakes, null);
        InitSpinnerText(spExternalPower, externalPowers, null);
        InitSpinnerText(spPushIntervals, pushIntervals, new int[]{10, 30, 120});
        // The values run 10 then 0, matching the shutDownMode labels, so GetIntValue on "Never"
        // yields 0.
        InitSpinnerText(spShutDown, shutDownMode, new int[]{10, 0});

        // Rows start disabled so nothing can be edited before the device has reported its values.
        // The matching onUpdate callback enables each row.
        lsiLowBatteryPush.setEnabled(false);
        lsiCaptureLoaclSave.setEnabled(false);
        lsiRecordLoaclSave.setEnabled(false);
        for (int i = 0; i < spinnerSelectItems.size(); i++)
            spinnerSelectItems.get(i).setEnabled(false);
        // Both listeners are needed because setSelection from the onUpdate callbacks also fires
        // onItemSelected. Only a selection after a real touch should count as a change.
        for (int i = 0; i < spinners.size(); i++) {
            spinners.get(i).setOnItemSelectedListener(onSpinnerSelected);
            spinners.get(i).setOnTouchListener(onSpinnerTouched);
        }

        lsiLowBatteryPush.setOnRightClick(onRightImageClickListener);
        lsiRecordLoaclSave.setOnRightClick(onRightImageClickListener);
        lsiCaptureLoaclSave.setOnRightClick(onRightImageClickListener);
        lsiBreathLamp.setOnRightClick(onRightImageClickListener);
    }

    /**
     * Builds the full configuration from the current control state rather than only changed
     * fields. Position-based fields go out as indexes, for example "Best" in capture quality sends
     * 5, while the PIR length, push interval and shutdown fields go out as their paired values.
     */
    private void saveConfig() {
        SaveBean param = new SaveBean();
        //录像设置
        param.record = new SaveBean.Record();
        param.record.quality = spRecordQuality.getSelectedItemPosition();
        param.record.type = spRecordType.getSelectedItemPosition();
        param.record.PIRRecordLength = GetIntValue(spPIRRecordLength);
        // A right value of 1 means on, the same encoding the onUpdate callbacks write with
        // setRightImage(enable ? 1 : 0).
        param.record.recordLocalSave = lsiRecordLoaclSave.getRightValue() == 1;
        //抓拍设置
        param.capture = new SaveBean.Capture();
        param.capture.quality = spCaptureQuality.getSelectedItemPosition();
        param.capture.priority = spCapturePriority.getSelectedItemPosition();
        param.capture.captureLoaclSave = lsiCaptureLoaclSave.getRightValue() == 1;
        //其他设置
        param.other = new SaveBean.Other();
        param.other.wifiWake = spWifiWake.getSelectedItemPosition();
        param.other.externalPower = spExternalPower.getSelectedItemPosition();
        param.other.pushIntervals = GetIntValue(spPushIntervals);
        param.other.enableLowBatteryPush = lsiLowBatteryPush.getRightValue() == 1;
        param.other.shutDownMode = GetIntValue(spShutDown);
        param.other.enableNotifyLight = lsiBreathLamp.getRightValue() == 1;
        presenter.saveConfig(GetCurDevId(), 0, param);
    }

    /**
     * The read uses channel 0, the same channel saveConfig writes.
     */
    @Override
    protected void createWeakResult(boolean bSuccess) {
        //获取信息
        presenter.getConfig(GetCurDevId(), 0);
    }

    @Override
    protected void restartWeakResult(boolean bSuccess) {
        super.restartWeakResult(bSuccess);

    }

    @Override
    public void OnClicked(int id) {
        super.OnClicked(id);

    }

    /**
     * With unsaved changes, a prompt is shown, and confirming it finishes the screen without
     * saving. Otherwise normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (hasModified) {
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public AdvancedContract.Presenter createPresenter() {
        return new AdvancedPresenter(this, this);
    }

    @Override
    public void onFailed(Message msg, MsgContent ex, String extraStr) {
        super.onFailed(msg, ex, extraStr);
    }

    /**
     * The flag is cleared before finish so no later back handling treats the saved state as
     * unsaved.
     */
    @Override
    public void onSaveSuccess() {
        //保存成功
        hasModified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onUpdateStorage(int storge) {
        // Zero or negative storage means no SD card. The record-type row is then switched to a
        // text label and the record-length row is hidden. The hidden spinner's position is still
        // read by saveConfig.
        if (storge <= 0) {//没有sd卡
            ssiRecordType.setEnabled(true);
            ssiRecordType.getSpinner().setVisibility(View.GONE);
            ssiRecordType.getTip().setVisibility(View.GONE);
            ssiRecordType.getTvRight().setVisibility(View.VISIBLE);
            ssiRecordType.getTvRight().setText(FunSDK.TS("No_SDcard"));
            ssiRecordLength.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateRecordQuality(int position) {
        ssiRecordQuality.setEnabled(true);
        spRecordQuality.setSelection(position);
    }

    @Override
    public void onUpdateRecordLength(int length) {
    }

    @Override
    public void onUpdateRecordType(int type) {
        ssiRecordType.setEnabled(true);
        spRecordType.setSelection(type);
    }

    @Override
    public void onUpdateCaptureQuality(int position) {
        ssiCaptureQuality.setEnabled(true);
        ssiCaptureQuality.setVisibility(View.VISIBLE);
        spCaptureQuality.setSelection(position);
    }

    @Override
    public void onUpdateCapturePriority(int position) {
        ssiCapturePriority.setEnabled(true);
        ssiCapturePriority.setVisibility(View.VISIBLE);
        spCapturePriority.setSelection(position);
    }

    @Override
    public void onUpdateWifiWake(int position) {
        ssiWifiWake.setEnabled(true);
        ssiWifiWake.setVisibility(View.VISIBLE);
        spWifiWake.setSelection(position);
    }

    @Override
    public void onUpdateExternalPower(int type) {
        ssiExternalPower.setEnabled(true);
        spExternalPower.setSelection(type);
    }

    /**
     * Rounds the device value up to the nearest offered interval. For example, 25 gives position 1
     * (30 s) and 10 or less gives position 0. Values above 120 leave the current selection
     * unchanged.
     */
    @Override
    public void onUpdatePushIntervals(int intervals) {
        ssiPushIntervals.setEnabled(true);
        if (intervals <= 10) {
            spPushIntervals.setSelection(0);
        } else if (intervals <= 30) {
            spPushIntervals.setSelection(1);
        } else if (intervals <= 120) {
            spPushIntervals.setSelection(2);
        }
    }

    @Override
    public void onUpdateBatteryPush(boolean enable) {
        lsiLowBatteryPush.setVisibility(View.VISIBLE);
        lsiLowBatteryPush.setEnabled(true);
        lsiLowBatteryPush.setRightImage(enable ? 1 : 0);
        // Besides updating the toggle, the reported value is stored for this device id through
        // Define.
        Define.putLowBatteryPush(this, GetCurDevId(), enable);
    }

    @Override
    public void onUpdatePIRRecordLength(int length) {
        ssiPIRRecordLength.setVisibility(View.VISIBLE);
        ssiPIRRecordLength.setEnabled(true);
        // Same rounding-up as push intervals. For example, 7 seconds selects position 1 (10 s) and
        // 15 selects position 2. Anything above 15 keeps the previous selection.
        if (length <= 5) {
            spPIRRecordLength.setSelection(0);

        } else if (length <= 10) {
            spPIRRecordLength.setSelection(1);

        } else if (length <= 15) {
            spPIRRecordLength.setSelection(2);
        }
    }

    @Override
    public void onUpdateRecordLocalSave(boolean enable) {
        lsiRecordLoaclSave.setEnabled(true);
        lsiRecordLoaclSave.setRightImage(enable ? 1 : 0);
    }

    @Override
    public void onUpdateCaptureLocalSave(boolean enable) {
        lsiCaptureLoaclSave.setEnabled(true);
        lsiCaptureLoaclSave.setRightImage(enable ? 1 : 0);
    }

    @Override
    public void onUpdateShutDownMode(int shutDown) {
        ssiShutDown.setVisibility(View.VISIBLE);
        ssiShutDown.setEnabled(true);
        // Only the two offered values are mapped: 0 selects "Never" at position 1 and 10 selects
        // position 0. Any other minute count leaves the spinner as it was.
        if (shutDown == 0) {
            spShutDown.setSelection(1);
        } else if (shutDown == 10) {
            spShutDown.setSelection(0);
        }
    }

    /**
     * Shows the notify-light row and sets its toggle from the device value.
     */
    @Override
    public void onUpdateNotifyLight(boolean enable) {
        lsiBreathLamp.setVisibility(View.VISIBLE);
        lsiBreathLamp.setRightImage(enable ? 1 : 0);
    }

    private List<SpinnerSelectItem> spinnerSelectItems;
    private List<Spinner> spinners;
    SpinnerSelectItem ssiRecordQuality;
    SpinnerSelectItem ssiRecordLength;
    SpinnerSelectItem ssiRecordType;
    SpinnerSelectItem ssiCaptureQuality;
    SpinnerSelectItem ssiCapturePriority;
    SpinnerSelectItem ssiWifiWake;
    SpinnerSelectItem ssiExternalPower;
    SpinnerSelectItem ssiPushIntervals;
    SpinnerSelectItem ssiPIRRecordLength;
    SpinnerSelectItem ssiShutDown;

    ListSelectItem lsiLowBatteryPush;
    ListSelectItem lsiCaptureLoaclSave;
    ListSelectItem lsiRecordLoaclSave;
    ListSelectItem lsiBreathLamp;

    Spinner spRecordQuality;
    Spinner spRecordLength;
    Spinner spRecordType;
    Spinner spCaptureQuality;
    Spinner spCapturePriority;
    Spinner spWifiWake;
    Spinner spExternalPower;
    Spinner spPushIntervals;
    Spinner spPIRRecordLength;
    Spinner spShutDown;
    /**
     * Becomes true on the first touch of any spinner and stays true afterwards. It is shared by
     * all spinners.
     */
    private boolean isSpinnerTouched;

    private AdapterView.OnItemSelectedListener onSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selections made before any touch, such as the initial selections from the onUpdate
            // callbacks, leave hasModified untouched.
            if (isSpinnerTouched)
                hasModified = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private View.OnTouchListener onSpinnerTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the spinner still handle the touch and open its dropdown. The
            // listener only records that a user gesture began.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                isSpinnerTouched = true;
            return false;
        }
    };

    /**
     * Shared by all four toggles. A click counts as a change even if the user later toggles back
     * to the original value.
     */
    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem item, View v) {
            hasModified = true;
        }
    };
}
