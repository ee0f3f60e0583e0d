/*
 * Screen for a door lock's advanced recording, capture, wake and push settings, driven by a
 * presenter. Every control starts disabled. A config is fetched when the base class calls
 * createWeakResult, and each presenter onUpdate callback enables and fills its own row. Saving
 * collects all controls into a DoorlockSaveBean. hasModified, set only by user touches or toggles,
 * makes back press ask before leaving.
 */
package com.sydevia.devset.doorlock.advanced;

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

public class DoorlockAdvancedActivity extends MVPBaseActivity<DoorlockAdvancedContract.Presenter> implements DoorlockAdvancedContract.View {

    /**
     * For spinners given no value array, the array index is the value exchanged with the
     * presenter. onUpdateRecordQuality(3), for example, selects "Good".
     */
    private String[] qualities = {FunSDK.TS("Poor"), FunSDK.TS("Bad"), FunSDK.TS("General"), FunSDK.TS("Good"), FunSDK.TS("Better"), FunSDK.TS("Best")};
    /**
     * Labels are built as number plus localized unit, for example 5 followed by the "s"
     * translation.
     */
    private String[] lengths = {5 + FunSDK.TS("s"), 10 + FunSDK.TS("s"), 15 + FunSDK.TS("s")};
    private String[] recordTypes = {FunSDK.TS("Always_record"), FunSDK.TS("Smart_record")};
    private String[] capturePriorities = {FunSDK.TS("close"), FunSDK.TS("Auto_model")};
    private String[] wifiWakes = {FunSDK.TS("Wake_with_dev"), FunSDK.TS("Smart_wake")};
    private String[] externalPowers = {FunSDK.TS("Always_wake"), FunSDK.TS("Smart_wake")};
    private String[] pushIntervals = {10 + FunSDK.TS("s"), 30 + FunSDK.TS("s"), 120 + FunSDK.TS("s")};
    private List<SpinnerSelectItem> spinnerSelectItems;

    SpinnerSelectItem ssiRecordLength;
    SpinnerSelectItem ssiPIRRecordLength;
    SpinnerSelectItem ssiRecordType;
    SpinnerSelectItem ssiCaptureQuality;
    SpinnerSelectItem ssiWifiWake;
    SpinnerSelectItem ssiExternalPower;
    SpinnerSelectItem ssiCapturePriority;

    SpinnerSelectItem ssiRecordQuality;
    SpinnerSelectItem ssiPushIntervals;

    ListSelectItem lsiLowBatteryPush;
    ListSelectItem lsiRecordLoaclSave;
    ListSelectItem lsiCaptureLoaclSave;
    Spinner spRecordType;
    Spinner spCaptureQuality;
    Spinner spCapturePriority;
    Spinner spWifiWake;
    Spinner spExternalPower;
    Spinner spRecordQuality;
    Spinner spRecordLength;
    Spinner spPushIntervals;
    Spinner spPIRRecordLength;
    LinearLayout captureSetItem;
    private List<Spinner> spinners;
    /**
     * Cleared only by onSaveSuccess; checked by onBackPressed.
     */
    private boolean hasModified = false;
    /**
     * setSelection calls from the onUpdate methods also fire onItemSelected, so without this flag
     * loading the config would count as a user edit.
     */
    private boolean isSpinnerTouched;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_set_advanced_act);
        initView();
    }

    private void initView() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });
        // Both lists are kept only so the loops at the end of this method can disable and wire
        // every row and spinner at once.
        spinnerSelectItems = new ArrayList<>();
        spinnerSelectItems.add(ssiRecordQuality = (SpinnerSelectItem) findViewById(R.id.adv_record_quality));
        spinnerSelectItems.add(ssiRecordLength = (SpinnerSelectItem) findViewById(R.id.adv_record_length));
        spinnerSelectItems.add(ssiRecordType = (SpinnerSelectItem) findViewById(R.id.adv_record_type));
        spinnerSelectItems.add(ssiCaptureQuality = (SpinnerSelectItem) findViewById(R.id.adv_capture_quality));
        spinnerSelectItems.add(ssiCapturePriority = (SpinnerSelectItem) findViewById(R.id.adv_capture_priority));
        spinnerSelectItems.add(ssiWifiWake = (SpinnerSelectItem) findViewById(R.id.adv_wifi_wake));
        spinnerSelectItems.add(ssiExternalPower = (SpinnerSelectItem) findViewById(R.id.adv_external_power));
        spinnerSelectItems.add(ssiPushIntervals = (SpinnerSelectItem) findViewById(R.id.adv_push_interval));
        spinnerSelectItems.add(ssiPIRRecordLength = (SpinnerSelectItem) findViewById(R.id.adv_PIR_record_length));

        lsiLowBatteryPush = (ListSelectItem) findViewById(R.id.adv_low_battery_push);
        lsiCaptureLoaclSave = (ListSelectItem) findViewById(R.id.adv_capture_loacl_save);
        lsiRecordLoaclSave = (ListSelectItem) findViewById(R.id.adv_record_loacl_save);

        captureSetItem = (LinearLayout) findViewById(R.id.adv_capture_set);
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
        InitSpinnerText(spRecordQuality, qualities, null);
        // Spinners given an int array are read back in saveConfig with GetIntValue; the rest are
        // saved by selected position.
        InitSpinnerText(spRecordLength, lengths, new int[]{5, 10, 15});
        InitSpinnerText(spRecordType, recordTypes, null);
        InitSpinnerText(spPIRRecordLength, lengths, new int[]{5, 10, 15});
        InitSpinnerText(spCaptureQuality, qualities, null);
        InitSpinnerText(spCapturePriority, capturePriorities, null);
        InitSpinnerText(spWifiWake, wifiWakes, null);
        InitSpinnerText(spExternalPower, externalPowers, null);
        InitSpinnerText(spPushIntervals, pushIntervals, new int[]{10, 30, 120});
        // Rows stay disabled until their onUpdate callback arrives, so the user cannot edit values
        // that have not loaded.
        lsiLowBatteryPush.setEnabled(false);
        lsiCaptureLoaclSave.setEnabled(false);
        lsiRecordLoaclSave.setEnabled(false);
        for (int i = 0; i < spinnerSelectItems.size(); i++) {
            spinnerSelectItems.get(i).setEnabled(false);
        }
        for (int i = 0; i < spinners.size(); i++) {
            spinners.get(i).setOnItemSelectedListener(onSpinnerSelected);
            spinners.get(i).setOnTouchListener(onSpinnerTouched);
        }
        lsiLowBatteryPush.setOnRightClick(onRightImageClickListener);
        lsiRecordLoaclSave.setOnRightClick(onRightImageClickListener);
        lsiCaptureLoaclSave.setOnRightClick(onRightImageClickListener);
    }

    private AdapterView.OnItemSelectedListener onSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A selection counts as a change only after the user has touched some spinner.
            if (isSpinnerTouched) {
                hasModified = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnTouchListener onSpinnerTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isSpinnerTouched = true;
            }
            // Returning false leaves the event unconsumed, so the spinner still opens its dropdown
            // normally.
            return false;
        }
    };

    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem parent, View v) {
            // Any toggle tap counts as a change; the toggled value itself is read in saveConfig.
            hasModified = true;
        }
    };

    /**
     * Builds the bean from whatever the controls show now. Toggles map to booleans with
     * getRightValue() == 1, which mirrors setRightImage(enable ? 1 : 0) in the onUpdate methods.
     */
    private void saveConfig() {
        DoorlockSaveBean saveBean = new DoorlockSaveBean();
        saveBean.record = new DoorlockSaveBean.Record();
        saveBean.record.quality = spRecordQuality.getSelectedItemPosition();
        saveBean.record.type = spRecordType.getSelectedItemPosition();
        saveBean.record.PIRRecordLength = GetIntValue(spPIRRecordLength);
        saveBean.record.recordLocalSave = lsiRecordLoaclSave.getRightValue() == 1;
        saveBean.capture = new DoorlockSaveBean.Capture();
        saveBean.capture.quality = spCaptureQuality.getSelectedItemPosition();
        saveBean.capture.priority = spCapturePriority.getSelectedItemPosition();
        saveBean.capture.captureLoaclSave = lsiCaptureLoaclSave.getRightValue() == 1;
        saveBean.other = new DoorlockSaveBean.Other();
        saveBean.other.wifiWake = spWifiWake.getSelectedItemPosition();
        saveBean.other.externalPower = spExternalPower.getSelectedItemPosition();
        saveBean.other.pushIntervals = GetIntValue(spPushIntervals);
        saveBean.other.enableLowBatteryPush = lsiLowBatteryPush.getRightValue() == 1;

        // Always channel 0, like getConfig. Success comes back through onSaveSuccess, which
        // finishes the screen.
        presenter.saveConfig(GetCurDevId(), 0, saveBean);
    }

    @Override
    protected void createWeakResult(boolean bSuccessed) {
        // The fetch runs whatever bSuccessed is.
        presenter.getConfig(GetCurDevId(), 0);
    }

    @Override
    protected void restartWeakResult(boolean bSuccessed) {
        super.restartWeakResult(bSuccessed);
    }

    @Override
    public void OnClicked(int id) {
        super.OnClicked(id);
    }

    @Override
    public void onBackPressed() {
        if (hasModified) {
            // Confirming finishes without saving; the null second listener leaves cancel to just
            // close the prompt.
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
    public DoorlockAdvancedContract.Presenter createPresenter() {
        return new DoorlockAdvancedPresenter(this, this);
    }

    @Override
    public void onFailed(Message msg, MsgContent ex, String extraStr) {
        super.onFailed(msg, ex, extraStr);
    }

    @Override
    public void onSaveSuccess() {
        // Reset before finish so the back-press check cannot prompt on the way out.
        hasModified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onUpdateStorage(int storage) {
        // With no storage (0 or less), the record type spinner is replaced by a "No_SDcard" text
        // and the record length row is hidden.
        if (storage <= 0) {
            ssiRecordType.setEnabled(true);
            ssiRecordType.getSpinner().setVisibility(View.GONE);
            ssiRecordType.getTip().setVisibility(View.GONE);
            ssiRecordType.getTvRight().setVisibility(View.VISIBLE);
            ssiRecordType.getTvRight().setText(FunSDK.TS("No_SDcard"));
            ssiRecordLength.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateRecordQuality(int quality) {
        ssiRecordQuality.setEnabled(true);
        // The value is used directly as the spinner position, so it must lie inside the qualities
        // array.
        spRecordQuality.setSelection(quality);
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
    public void onUpdateCaptureQuality(int quality) {
        ssiCaptureQuality.setEnabled(true);
        ssiCaptureQuality.setVisibility(View.VISIBLE);
        spCaptureQuality.setSelection(quality);
    }

    @Override
    public void onUpdateCapturePriority(int priority) {
        ssiCapturePriority.setEnabled(true);
        ssiCapturePriority.setVisibility(View.VISIBLE);
        spCapturePriority.setSelection(priority);
    }

    @Override
    public void onUpdateWifiWake(int wake) {
        ssiWifiWake.setEnabled(true);
        ssiWifiWake.setVisibility(View.VISIBLE);
        spWifiWake.setSelection(wake);
    }

    @Override
    public void onUpdateExternalPower(int power) {
        ssiExternalPower.setEnabled(true);
        spExternalPower.setSelection(power);
    }

    @Override
    public void onUpdatePushIntervals(int interval) {
        ssiPushIntervals.setEnabled(true);
        // Rounds up to the nearest option: 20 selects 30s and 120 selects 120s. Values above 120
        // leave the current selection as it is.
        if (interval <= 10) {
            spPushIntervals.setSelection(0);
        } else if (interval <= 30) {
            spPushIntervals.setSelection(1);
        } else if (interval <= 120) {
            spPushIntervals.setSelection(2);
        }
    }

    @Override
    public void onUpdateBatteryPush(boolean enable) {
        lsiLowBatteryPush.setVisibility(View.VISIBLE);
        lsiLowBatteryPush.setEnabled(true);
        lsiLowBatteryPush.setRightImage(enable ? 1 : 0);
        // Also stores the flag per device id through Define, besides showing it.
        Define.putLowBatteryPush(this, GetCurDevId(), enable);
    }

    @Override
    public void onUpdatePIRRecordLength(int length) {
        ssiPIRRecordLength.setVisibility(View.VISIBLE);
        ssiPIRRecordLength.setEnabled(true);
        // Same rounding up as push intervals: 7 selects 10s. Lengths above 15 leave the selection
        // unchanged.
        if (length <= 5) {
            spPIRRecordLength.setSelection(0);
        } else if (length <= 10) {
            spPIRRecordLength.setSelection(1);
        } else if (length <= 15) {
            spPIRRecordLength.setSelection(2);
        }
    }

    @Override
    public void onUpdateRecordLocalSave(boolean localSave) {
        lsiRecordLoaclSave.setEnabled(true);
        lsiRecordLoaclSave.setRightImage(localSave ? 1 : 0);
    }

    @Override
    public void onUpdateCaptureLocalSave(boolean localSave) {
        lsiCaptureLoaclSave.setEnabled(true);
        lsiCaptureLoaclSave.setRightImage(localSave ? 1 : 0);
    }

}
