/*
 * Edits a device's human (PIR) detection alarm: a master switch, a trigger duration picked on a
 * seek bar from a fixed table, and up to two scheduled time sections, each with a start-end time
 * and a weekday mask. The presenter fetches the config and pushes values back through the onUpdate
 * callbacks, which enable and fill the rows. Edits live in the row widgets and in the startEndTime
 * and weekMask fields, and the time and weekday pickers return through onActivityResult. On save,
 * both sections are handed to the presenter before saveConfig so they go out in the same saved
 * object, and hasModified drives the unsaved-changes prompt on back.
 */
package com.sydevia.devset.IDR.HumanDetection;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.AlarmInfoBean;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.sydevia.devset.WeekSelectActivity;
import com.sydevia.dialog.XMPromptDlg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 人体探测
 */
public class HumanDetectionActivity extends MVPBaseActivity<HumanDetectionContract.Presenter> implements HumanDetectionContract.View {

    /***
     * 第一时间段时间
     */
    public static final int PIR_SE_TIME_ONE_REQUEST_CODE = 1;
    /***
     * 第二时间段时间
     */
    public static final int PIR_SE_TIME_TWO_REQUEST_CODE = 2;
    /***
     * 第一时间段周
     */
    public static final int PIR_WEEK_ONE_REQUEST_CODE = 3;
    /***
     * 第二时间段周
     */
    public static final int PIR_WEEK_TWO_REQUEST_CODE = 4;
    /**
     * Set by any user edit (seek bar touch, switch tap, picker result) and cleared only when a
     * save succeeds; onBackPressed uses it to decide whether to ask before leaving.
     */
    private boolean hasModified = false;
    /**
     * Trigger durations in seconds, indexed by seek bar progress 0 to 25; only index 0 is
     * fractional, which is why the labels print index 0 as a float and every other entry cast to
     * int.
     */
    private float[] durations = {0.6f, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100, 120, 140, 160, 180};
    /**
     * Index [0] is the start {hour, minute} and [1] the end {hour, minute}; filled from the
     * device's "HH:mm" strings or from the time picker, and passed to the picker as its initial
     * values.
     */
    private int[][] startEndTimeOne; // 第一个时间段
    private int[][] startEndTimeTwo; // 第二个时间段
    /**
     * Weekday bitmask as read from the device or returned by the week picker; shown as text via
     * WeekSelectActivity.getWeeks and sent back as is on save.
     */
    private int weekMaskOne; // 第一个时间段周
    private int weekMaskTwo; // 第二个时间段周
    ListSelectItem lsiDetectionAlarm;
    ListSelectItem lsiDetectionDuration;
    ListSelectItem lsiPirStartEndTimeOne;
    ListSelectItem lsiPirStartEndTimeTwo;
    ListSelectItem lsiPirTimeSectionOne;
    ListSelectItem lsiPirTimeSectionTwo;
    ListSelectItem lsiPirWeekOne;
    ListSelectItem lsiPirWeekTwo;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.idrset_human_detection_act);
        initView();
        initData();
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

        lsiDetectionAlarm = findViewById(R.id.detection_alarm);
        lsiDetectionDuration = findViewById(R.id.detection_duration);
        lsiPirTimeSectionOne = findViewById(R.id.pir_time_section_one);
        // Both section switches use one translated label, told apart by the appended number.
        lsiPirTimeSectionOne.setTitle(FunSDK.TS("PIR_Detect_Time_Period") + "1");
        lsiPirTimeSectionTwo = findViewById(R.id.pir_time_section_two);
        lsiPirTimeSectionTwo.setTitle(FunSDK.TS("PIR_Detect_Time_Period") + "2");
        lsiPirStartEndTimeOne = findViewById(R.id.pir_start_end_time_one);
        lsiPirStartEndTimeTwo = findViewById(R.id.pir_start_end_time_two);
        lsiPirWeekOne = findViewById(R.id.pir_week_one);
        lsiPirWeekTwo = findViewById(R.id.pir_week_two);

        // This activity is the click listener for these five rows; OnClicked switches on the same
        // view ids.
        lsiDetectionDuration.setOnClickListener(this);
        lsiPirWeekOne.setOnClickListener(this);
        lsiPirWeekTwo.setOnClickListener(this);
        lsiPirStartEndTimeTwo.setOnClickListener(this);
        lsiPirStartEndTimeOne.setOnClickListener(this);

        // Both rows stay disabled until onUpdateEnable and onUpdateDuration fill them with device
        // values, so nothing can be edited before the config arrives.
        lsiDetectionAlarm.setEnabled(false);
        lsiDetectionDuration.setEnabled(false);

        // The switch rows and the picker rows share one right-image listener, which marks the
        // screen modified and shows or hides dependent rows.
        lsiDetectionAlarm.setOnRightClick(onRightImageClickListener);
        lsiPirTimeSectionOne.setOnRightClick(onRightImageClickListener);
        lsiPirTimeSectionTwo.setOnRightClick(onRightImageClickListener);
        lsiPirWeekOne.setOnRightClick(onRightImageClickListener);
        lsiPirWeekTwo.setOnRightClick(onRightImageClickListener);
    }

    private void initData() {
        // Each holds two {hour, minute} pairs, all zero until device times or a picker result are
        // stored.
        startEndTimeOne = new int[2][2];
        startEndTimeTwo = new int[2][2];
    }

    private void saveConfig() {
        // Seek bar progress is an index into durations, e.g. progress 11 saves 15 seconds.
        float duration = durations[lsiDetectionDuration.getExtraSeekbar().getProgress()];
        // The sections are written into the presenter's loaded config first, because saveConfig
        // sends that same object; the row text is the "HH:mm-HH:mm" string the presenter splits at
        // "-".
        presenter.setPirTimeSectionOne(lsiPirTimeSectionOne.getRightValue() == 1, lsiPirStartEndTimeOne.getRightText(), weekMaskOne);
        presenter.setPirTimeSectionTwo(lsiPirTimeSectionTwo.getRightValue() == 1, lsiPirStartEndTimeTwo.getRightText(), weekMaskTwo);
        presenter.saveConfig(GetCurDevId(), 0, lsiDetectionAlarm.getRightValue() == 1, duration);
    }

    @Override
    protected void createWeakResult(boolean bSuccess) {
        // Requests the configuration whatever bSuccess is; in the shown code this is the only call
        // to getConfig, so the screen's data load starts here.
        presenter.getConfig(GetCurDevId(), 0);
    }

    @Override
    public void OnClicked(int id) {
        // Each time row opens the start-end picker with its stored pairs and a trailing 1 or 2,
        // and each week row opens the week picker with its stored mask and a trailing 3 or 4;
        // those numbers equal the request-code constants that onActivityResult handles.
        switch (id) {
            case R.id.detection_duration:
                lsiDetectionDuration.toggleExtraView();
                break;
            case R.id.pir_start_end_time_one:
                StartEndTimeSetActivity.actionStart(this, GetCurDevId(), startEndTimeOne[0], startEndTimeOne[1], 1);
                break;
            case R.id.pir_week_one:
                WeekSelectActivity.actionStart(this, weekMaskOne, 2, 3);
                break;
            case R.id.pir_start_end_time_two:
                StartEndTimeSetActivity.actionStart(this, GetCurDevId(), startEndTimeTwo[0], startEndTimeTwo[1], 2);
                break;
            case R.id.pir_week_two:
                WeekSelectActivity.actionStart(this, weekMaskTwo, 2, 4);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, a prompt is shown whose confirm action finishes without saving;
        // otherwise normal back handling runs.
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
    protected void restartWeakResult(boolean bSuccess) {
        super.restartWeakResult(bSuccess);
    }

    @Override
    public HumanDetectionContract.Presenter createPresenter() {
        return new HumanDetectionPresenter(this);
    }

    /***
     * 人体探测开关
     * @param enable 开关状态
     */
    @Override
    public void onUpdateEnable(boolean enable) {
        // Enabling here is what makes the switch usable; the detail block is shown only while
        // detection is on.
        lsiDetectionAlarm.setEnabled(true);
        lsiDetectionAlarm.setRightImage(enable ? 1 : 0);
        SetViewVisibility(R.id.detection_alarm_ll, enable ? View.VISIBLE : View.GONE);
    }

    /***
     * 触持续时间（s）
     *
     * @param duration 触持续时间（s）
     */
    @Override
    public void onUpdateDuration(float duration) {
        lsiDetectionDuration.setEnabled(true);
        SeekBar seekBar = lsiDetectionDuration.getExtraSeekbar();
        // The seek bar spans exactly the table's indices, 0 to durations.length - 1 = 25.
        seekBar.setMax(durations.length - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Label example: progress 0 shows "0.6" plus the seconds unit, progress 3 shows
                // "3" because the float is cast to int.
                if (progress == 0) {
                    lsiDetectionDuration.setRightText(durations[progress] + FunSDK.TS("s"));
                } else {
                    lsiDetectionDuration.setRightText((int) durations[progress] + FunSDK.TS("s"));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Only a touch-started drag counts as an edit; the setProgress call below can fire
                // onProgressChanged but never this.
                hasModified = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The device value is mapped onto the table, and the label is also set directly, because
        // SeekBar does not call the listener when setProgress leaves the progress unchanged.
        int progress = getProgressByDuration(duration);
        seekBar.setProgress(progress);
        if (progress == 0) {
            lsiDetectionDuration.setRightText(durations[progress] + FunSDK.TS("s"));
        } else {
            lsiDetectionDuration.setRightText((int) durations[progress] + FunSDK.TS("s"));
        }
    }

    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem listSelectItem, View view) {
            hasModified = true;
            // The master switch shows or hides the detail block to match its new value.
            if (listSelectItem == lsiDetectionAlarm) {
                SetViewVisibility(R.id.detection_alarm_ll, lsiDetectionAlarm.getRightValue() == 1 ? View.VISIBLE : View.GONE);
            } else if (listSelectItem == lsiPirTimeSectionOne) {
                // A section's time and week rows are visible only while that section's switch is
                // on.
                if (lsiPirTimeSectionOne.getRightValue() == 1) {
                    lsiPirStartEndTimeOne.setVisibility(View.VISIBLE);
                    lsiPirWeekOne.setVisibility(View.VISIBLE);
                } else {
                    lsiPirStartEndTimeOne.setVisibility(View.GONE);
                    lsiPirWeekOne.setVisibility(View.GONE);
                }
            } else if (listSelectItem == lsiPirTimeSectionTwo) {
                if (lsiPirTimeSectionTwo.getRightValue() == 1) {
                    lsiPirStartEndTimeTwo.setVisibility(View.VISIBLE);
                    lsiPirWeekTwo.setVisibility(View.VISIBLE);
                } else {
                    lsiPirStartEndTimeTwo.setVisibility(View.GONE);
                    lsiPirWeekTwo.setVisibility(View.GONE);
                }
            } else if (listSelectItem == lsiPirStartEndTimeOne
                    || listSelectItem == lsiPirStartEndTimeTwo
                    || listSelectItem == lsiPirWeekOne
                    || listSelectItem == lsiPirWeekTwo) {
                // A tap on a picker row's right image is routed to OnClicked by view id, so it
                // opens the same picker as a row tap.
                OnClicked(listSelectItem.getId());
            }
        }
    };

    /***
     * 更新多时间段开关
     * @param pirTimeSections 多时间段开关
     */
    @Override
    public void onUpdatePirTimeSection(AlarmInfoBean.PirTimeSections pirTimeSections) {
        // Called only for devices reporting time-section support, so both section switches become
        // visible here; a null section leaves its rows as they were.
        lsiPirTimeSectionOne.setVisibility(View.VISIBLE);
        lsiPirTimeSectionTwo.setVisibility(View.VISIBLE);
        if (pirTimeSections != null) {
            AlarmInfoBean.PirTimeSections.PirTimeSection pirTimeSectionOne = pirTimeSections.PirTimeSectionOne;
            if (pirTimeSectionOne != null) {
                lsiPirTimeSectionOne.setRightImage(pirTimeSectionOne.Enable ? 1 : 0);
                lsiPirStartEndTimeOne.setVisibility(pirTimeSectionOne.Enable ? View.VISIBLE : View.GONE);
                lsiPirWeekOne.setVisibility(pirTimeSectionOne.Enable ? View.VISIBLE : View.GONE);
                // The row shows the device strings joined by "-", the same format the presenter's
                // setters later split.
                String startEndTime = pirTimeSectionOne.StartTime + "-" + pirTimeSectionOne.EndTime;
                lsiPirStartEndTimeOne.setRightText(startEndTime);
                // Parsing "HH:mm" yields a Date whose hours and minutes seed the picker, e.g.
                // "08:30" stores {8, 30}. If the start fails to parse, the end is skipped too
                // because both share one try, and the arrays keep their earlier values.
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                try {
                    Date startTime = timeFormat.parse(pirTimeSectionOne.StartTime);
                    if (startTime != null) {
                        startEndTimeOne[0][0] = startTime.getHours();
                        startEndTimeOne[0][1] = startTime.getMinutes();
                    }
                    Date endTime = timeFormat.parse(pirTimeSectionOne.EndTime);
                    if (endTime != null) {
                        startEndTimeOne[1][0] = endTime.getHours();
                        startEndTimeOne[1][1] = endTime.getMinutes();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The mask is kept as read, so the week picker opens with it and an untouched mask
                // is saved back unchanged.
                weekMaskOne = pirTimeSectionOne.WeekMask;
                lsiPirWeekOne.setRightText(WeekSelectActivity.getWeeks(weekMaskOne));
            }
            // Section two is handled like section one, with its own arrays, mask and rows.
            AlarmInfoBean.PirTimeSections.PirTimeSection pirTimeSectionTwo = pirTimeSections.PirTimeSectionTwo;
            if (pirTimeSectionTwo != null) {
                lsiPirTimeSectionTwo.setRightImage(pirTimeSectionTwo.Enable ? 1 : 0);
                lsiPirStartEndTimeTwo.setVisibility(pirTimeSectionTwo.Enable ? View.VISIBLE : View.GONE);
                lsiPirWeekTwo.setVisibility(pirTimeSectionTwo.Enable ? View.VISIBLE : View.GONE);
                String startEndTime = pirTimeSectionTwo.StartTime + "-" + pirTimeSectionTwo.EndTime;
                lsiPirStartEndTimeTwo.setRightText(startEndTime);
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                try {
                    Date startTime = timeFormat.parse(pirTimeSectionTwo.StartTime);
                    if (startTime != null) {
                        startEndTimeTwo[0][0] = startTime.getHours();
                        startEndTimeTwo[0][1] = startTime.getMinutes();
                    }
                    Date endTime = timeFormat.parse(pirTimeSectionTwo.EndTime);
                    if (endTime != null) {
                        startEndTimeTwo[1][0] = endTime.getHours();
                        startEndTimeTwo[1][1] = endTime.getMinutes();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                weekMaskTwo = pirTimeSectionTwo.WeekMask;
                lsiPirWeekTwo.setRightText(WeekSelectActivity.getWeeks(weekMaskTwo));
            }
        }
    }

    /**
     * Rounds up to the table: returns the first index whose entry is at least duration and above
     * the previous entry. For example 0.6 gives 0, 2.5 gives 3 and 12 gives 11 (15 s); a value of
     * 0 or less, or above 180, matches nothing and falls through to 0.
     */
    private int getProgressByDuration(float duration) {
        float start = 0;
        for (int i = 0; i < durations.length; i++) {
            if (duration > start && duration <= durations[i]) {
                return i;
            }
            start = durations[i];
        }
        return 0;
    }


    @Override
    public void onSaveSuccess(String successStr) {
        // Clearing the flag before finish keeps onBackPressed from prompting; a successful save
        // always closes the screen.
        hasModified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case PIR_SE_TIME_ONE_REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    // If the picker reports a range that crosses midnight, a message is shown and
                    // the stored times and row text stay as they were.
                    boolean interDay = intent.getBooleanExtra("interDay", false);
                    if (interDay) {
                        Toast.makeText(this, FunSDK.TS("End_Time_Greater_Than_Begin_Time"), Toast.LENGTH_LONG).show();
                    } else {
                        // The returned arrays replace the stored pairs; the row text is rebuilt
                        // only when both are present, e.g. {8, 5} and {17, 30} give "08:05-17:30".
                        startEndTimeOne[0] = intent.getIntArrayExtra("startTime");
                        startEndTimeOne[1] = intent.getIntArrayExtra("endTime");
                        if (startEndTimeOne[0] != null && startEndTimeOne[1] != null) {
                            final String startEndTime = String.format("%02d:%02d-%02d:%02d",
                                    startEndTimeOne[0][0], startEndTimeOne[0][1], startEndTimeOne[1][0], startEndTimeOne[1][1]);
                            lsiPirStartEndTimeOne.setRightText(startEndTime);
                            hasModified = true;
                        }
                    }
                }
                break;
            }
            case PIR_SE_TIME_TWO_REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    boolean interDay = intent.getBooleanExtra("interDay", false);
                    if (interDay) {
                        Toast.makeText(this, FunSDK.TS("End_Time_Greater_Than_Begin_Time"), Toast.LENGTH_LONG).show();
                    } else {
                        startEndTimeTwo[0] = intent.getIntArrayExtra("startTime");
                        startEndTimeTwo[1] = intent.getIntArrayExtra("endTime");
                        if (startEndTimeTwo[0] != null && startEndTimeTwo[1] != null) {
                            final String startEndTime = String.format("%02d:%02d-%02d:%02d",
                                    startEndTimeTwo[0][0], startEndTimeTwo[0][1], startEndTimeTwo[1][0], startEndTimeTwo[1][1]);
                            lsiPirStartEndTimeTwo.setRightText(startEndTime);
                            hasModified = true;
                        }
                    }
                }
                break;
            }
            case PIR_WEEK_ONE_REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    // A missing extra reads as mask 0; the row text and the mask saved later both
                    // come from this value.
                    weekMaskOne = intent.getIntExtra("WeekMask", 0);
                    lsiPirWeekOne.setRightText(WeekSelectActivity.getWeeks(weekMaskOne));
                    hasModified = true;
                }
                break;
            }
            case PIR_WEEK_TWO_REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    weekMaskTwo = intent.getIntExtra("WeekMask", 0);
                    lsiPirWeekTwo.setRightText(WeekSelectActivity.getWeeks(weekMaskTwo));
                    hasModified = true;
                }
                break;
            }
        }
    }
}
