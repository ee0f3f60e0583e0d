/*
 * Screen for a device's do-not-disturb settings: a master switch that shows or hides the detail
 * rows, on/off toggles for the breath lamp, calls, push and deep sleep, and a start/end time
 * range. When createWeakResult fires, the presenter loads the device config and calls back the
 * onUpdate* methods, which set the toggles and fill iStartTime/iEndTime. The time row opens
 * StartEndTimeSetActivity, and its answer comes back through onActivityResult. hasModified is
 * raised by user edits and gates a confirmation prompt on back. Saving turns the toggles and times
 * into booleans and date-time strings for the presenter, and a successful save closes the screen.
 */
package com.sydevia.devset.IDR.nodisturb;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lib.FunSDK;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.sydevia.dialog.XMPromptDlg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NoDisturbActivity extends MVPBaseActivity<NoDisturbContract.Presenter> implements NoDisturbContract.View, CompoundButton.OnCheckedChangeListener {

    private String devId;
    private ListSelectItem lsiNoDisturbManager, lsiTimeSet,lsBreathLamp,lsCall,lsPush,lsDeepSleep;
    /**
     * Hour and minute pairs, with index 0 the hour and index 1 the minute. Both stay null until
     * the device reports a valid range or the user picks one; while either is null, saveConfig
     * sends empty strings.
     */
    private int[] iStartTime, iEndTime;
    /**
     * Set by the toggles, the master switch and a picker result, and cleared only in
     * onSaveSuccess; onBackPressed checks it.
     */
    private boolean hasModified = false;
    /**
     * True when the end time falls on the day after the start, as reported by the picker or
     * detected in onUpdateTime; saveConfig then moves the end date one day forward.
     */
    boolean isInterDay;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.idrset_no_disturb_act);
        devId = GetCurDevId();
        initView();
    }

    private void initView() {
        XTitleBar titleBar = (XTitleBar) findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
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
        lsiNoDisturbManager = (ListSelectItem) findViewById(R.id.no_disturb_manager);
        lsiTimeSet = (ListSelectItem) findViewById(R.id.no_disturb_time);
        lsBreathLamp = (ListSelectItem) findViewById(R.id.ls_breath_lamp);
        lsCall = (ListSelectItem) findViewById(R.id.ls_call);
        lsPush = (ListSelectItem) findViewById(R.id.ls_push);
        lsDeepSleep = (ListSelectItem) findViewById(R.id.ls_deep_sleep);
        // One shared listener, because these four toggles only mark the screen as edited; their
        // values are read later in saveConfig.
        ListSelectItem.OnRightImageClickListener modifiedListener = new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem item, View v) {
                hasModified = true;
            }
        };
        lsBreathLamp.setOnRightClick(modifiedListener);
        lsCall.setOnRightClick(modifiedListener);
        lsPush.setOnRightClick(modifiedListener);
        lsDeepSleep.setOnRightClick(modifiedListener);

        lsiNoDisturbManager.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem item, View v) {
                hasModified = true;
                // A rightValue of 1 means on, so the rows in ll_no_disturb_item are visible only
                // while the master switch is on.
                int rightValue = item.getRightValue();
                int visibility = rightValue == 1 ? View.VISIBLE : View.GONE;
                SetViewVisibility(R.id.ll_no_disturb_item, visibility);
            }
        });
        // The switch starts off and stays off until onUpdateSwitch reports the device state.
        lsiNoDisturbManager.setRightImage(0);
        lsiTimeSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current range, possibly null, so the picker can start from it.
                StartEndTimeSetActivity.actionStart(NoDisturbActivity.this, devId, iStartTime, iEndTime);
            }
        });
    }

    /**
     * Builds yyyy-MM-dd HH:mm:ss strings on today's date. For example, start {22,30} and end {7,0}
     * with isInterDay true give today at 22:30:00 and tomorrow at 07:00:00; with isInterDay false,
     * both use today. The end reuses the same Calendar, so its seconds are already 0, and the
     * Calendar's default lenient mode carries the day increment across a month end.
     */
    private void saveConfig() {
        String strStartTime = "", strEndTime = "";
        if (iStartTime != null && iEndTime != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, iStartTime[0]);
            calendar.set(Calendar.MINUTE, iStartTime[1]);
            calendar.set(Calendar.SECOND, 0);
            strStartTime = simpleDateFormat.format(calendar.getTime());
            if (isInterDay) {
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, iEndTime[0]);
            calendar.set(Calendar.MINUTE, iEndTime[1]);
            strEndTime = simpleDateFormat.format(calendar.getTime());
        }
        presenter.saveConfig(devId, lsiNoDisturbManager.getRightValue() == 1, lsBreathLamp.getRightValue() == 1, lsCall.getRightValue() == 1,
                lsPush.getRightValue() == 1,lsDeepSleep.getRightValue() == 1, strStartTime, strEndTime);
    }

    @Override
    protected void createWeakResult(boolean result) {
        // Starts the configuration load on channel 0; results arrive through the onUpdate*
        // callbacks.
        presenter.getConfig(devId, 0);
    }

    @Override
    protected void restartWeakResult(boolean result) {
        super.restartWeakResult(result);
        // Re-reads the current device id so later loads and saves target it.
        devId = GetCurDevId();
    }

    @Override
    public void onBackPressed() {
        if (hasModified) {
            // With unsaved edits the user is asked first, and confirming discards the edits by
            // finishing the activity.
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
    public void onSaveSuccess() {
        hasModified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onShowBreathLamp(boolean isShow) {
        lsBreathLamp.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case StartEndTimeSetActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Extras written by StartEndTimeSetActivity. If either array is missing, the
                    // label keeps its previous text, although hasModified is still set.
                    iStartTime = data.getIntArrayExtra("startTime");
                    iEndTime = data.getIntArrayExtra("endTime");
                    isInterDay = data.getBooleanExtra("interDay", false);
                    hasModified = true;
                    if (iStartTime != null && iEndTime != null) {
                        // For example, start {22,30} and end {7,0} give "22:30-07:00", with the
                        // localized Next_Day text appended when isInterDay is set.
                        String strTime = String.format("%02d:%02d-%02d:%02d",
                                iStartTime[0], iStartTime[1], iEndTime[0], iEndTime[1]);
                        if (isInterDay) {
                            strTime += "(" + FunSDK.TS("Next_Day") + ")";
                        }
                        lsiTimeSet.setRightText(strTime);
                    }
                }
                break;
        }
    }

    @Override
    public NoDisturbContract.Presenter createPresenter() {
        return new NoDisturbPresenter(this);
    }

    @Override
    public void onUpdateSwitch(boolean isOpen) {
        lsiNoDisturbManager.setRightImage(isOpen ? 1 : 0);
        SetViewVisibility(R.id.ll_no_disturb_item, isOpen ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUpdateBreathLamp(boolean isOpen) {
        lsBreathLamp.setRightImage(isOpen ? 1 : 0);
    }

    @Override
    public void onUpdateCall(boolean isOpen) {
        lsCall.setRightImage(isOpen ? 1 : 0);
    }

    @Override
    public void onUpdatePush(boolean isOpen) {
        lsPush.setRightImage(isOpen ? 1 : 0);
    }

    @Override
    public void onUpdateDeepSleep(boolean isOpen) {
        lsDeepSleep.setRightImage(isOpen ? 1 : 0);
    }

    @Override
    public void onUpdateTime(String startTimeStr, String endTimeStr) {
        // Turns the device's yyyy-MM-dd HH:mm:ss strings into an HH:mm-HH:mm label and refills
        // iStartTime/iEndTime, so the picker and a later save start from the device's range. Empty
        // input shows No_Set instead.
        if (!TextUtils.isEmpty(startTimeStr) && !TextUtils.isEmpty(endTimeStr)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            StringBuffer buffer = new StringBuffer();
            try {
                Date startTime = simpleDateFormat.parse(startTimeStr);
                Date endTime = simpleDateFormat.parse(endTimeStr);
                String startTimeDisplay = dateFormat.format(startTime);
                String endTimeDisplay = dateFormat.format(endTime);
                buffer.append(startTimeDisplay);
                buffer.append("-");
                buffer.append(endTimeDisplay);
                // Only the day of the month is compared: a start at 22:00 and an end at 06:00 on
                // the following day differ, so the range is marked as next-day. If parsing throws,
                // the label shows whatever was appended before the failure.
                if (startTime.getDate() != endTime.getDate()) {
                    isInterDay = true;
                    buffer.append("(" + FunSDK.TS("Next_Day") + ")");
                }
                iStartTime = timeStringToInt(startTimeDisplay);
                iEndTime = timeStringToInt(endTimeDisplay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            lsiTimeSet.setRightText(buffer.toString());
        } else {
            lsiTimeSet.setRightText(FunSDK.TS("No_Set"));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hasModified = true;
    }

    /**
     * Splits "HH:mm" into {hour, minute}; for example, "07:05" gives {7, 5}. Empty text, or text
     * that does not have exactly two colon-separated parts, yields null.
     */
    private int[] timeStringToInt(String timeString) {
        int[] times = null;
        if (!TextUtils.isEmpty(timeString)) {
            String[] split = timeString.split(":");
            if (split != null && split.length == 2) {
                times = new int[]{Integer.parseInt(split[0]), Integer.parseInt(split[1])};
            }
        }
        return times;
    }
}
