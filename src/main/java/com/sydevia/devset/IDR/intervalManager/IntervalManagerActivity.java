/*
 * Edits a device's interval wake-up settings: an on/off switch, a set time of day, the interval
 * between wake-ups, and which actions a wake-up triggers. The presenter loads the config for
 * channel 0 and fills each row through the onUpdate callbacks. A picker dialog and child fragments
 * report user edits back through onTimePicked, onIntervalTime and onUpdateModes. The rows'
 * displayed text is the working state: saveConfig parses it back into a Bundle of keyed values for
 * the presenter. hasModified tracks unsaved edits so that leaving can prompt first.
 */
package com.sydevia.devset.IDR.intervalManager;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.devset.IDR.reservation.CallModeFragment;
import com.sydevia.devset.IDR.reservation.OnCallReservationListener;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.TimePickBottomDialog;
import com.sydevia.dialog.XMPromptDlg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IntervalManagerActivity extends MVPBaseActivity<IntervalManagerContract.Presenter> implements IntervalManagerContract.View, ListSelectItem.OnRightImageClickListener, DateNumberPickDialog.OnDatePickerListener, OnCallReservationListener,OnIntervalTimeSetListener {


	/**
	 * These four rows hold the displayed values that saveConfig later parses back, so their text
	 * format is also the data format.
	 */
	ListSelectItem lsiIntervalFunction;
	ListSelectItem lsiIntervalSetTime;
	ListSelectItem lsiTimeInterval;
	ListSelectItem lsiWakeUpMode;
	private CallModeFragment callModeFragment;
	private IntervalTimeSetFragment intervalTimeSetFragment;
	private TimePickBottomDialog timePick;
	/**
	 * Set by any user edit through a row, the picker or a child screen, cleared by onSaveSuccess,
	 * and read by onBackPressed.
	 */
	private boolean hasModified = false;
	/**
	 * Hour and minute of the set time, starting at 00:00. It is kept in step with the set-time row
	 * so the picker opens on the current value and saveConfig has a fallback.
	 */
	private int[] intervalSetTime = new int[] {0, 0};

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		super.MyOnCreate(savedInstanceState);
		setContentView(R.layout.activity_interval_manager);
		initView();
	}

	private void initView() {
		((XTitleBar) findViewById(R.id.interval_manager_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				IntervalManagerActivity.this.onBackPressed();
			}
		});
		((XTitleBar) findViewById(R.id.interval_manager_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
			@Override
			public void onRightClick() {
				//保存参数设置
				saveConfig();
			}
		});

		lsiIntervalFunction = (ListSelectItem) findViewById(R.id.adv_interval_function);
		lsiIntervalSetTime = (ListSelectItem) findViewById(R.id.ls_interval_settime);
		lsiTimeInterval = (ListSelectItem) findViewById(R.id.ls_interval_time);
		lsiWakeUpMode = (ListSelectItem) findViewById(R.id.ls_wakeup_mode);

		// For the three editable rows, the right-image callback forwards to the row's own click
		// listener, which lands in onClick(View).
		lsiIntervalFunction.setOnRightClick(this);
		lsiIntervalSetTime.setOnRightClick(this);
		lsiIntervalSetTime.setOnClickListener(this);
		lsiTimeInterval.setOnRightClick(this);
		lsiTimeInterval.setOnClickListener(this);
		lsiWakeUpMode.setOnRightClick(this);
		lsiWakeUpMode.setOnClickListener(this);
	}

	@Override
	protected void createWeakResult(boolean isSuccess) {
		this.presenter.getConfig(GetCurDevId(), 0);
	}

	@Override
	protected void restartWeakResult(boolean isSuccess) {
		super.restartWeakResult(isSuccess);
	}

	private void saveConfig() {
		Bundle saveBundle = new Bundle();
		// A right value of 1 means the switch is on.
		saveBundle.putBoolean("intervalFunctionEnable", lsiIntervalFunction.getRightValue() == 1);
		//时间间隔
		String timeIntervalValue = lsiTimeInterval.getRightText();
		// The row reads as a number followed by the localized minute or hour word, and hours are
		// turned into minutes, so "2" plus the hour word saves 120. Text with neither word saves
		// 0.
		if (!StringUtils.isStringNULL(timeIntervalValue)) {
			int lTimeInterval = 0;
			if (timeIntervalValue.contains(FunSDK.TS("minute"))) {
				String sTimeInterval = timeIntervalValue.replace(FunSDK.TS("minute"), "");
				lTimeInterval = Integer.parseInt(sTimeInterval);
			} else if (timeIntervalValue.contains(FunSDK.TS("hour"))) {
				String sTimeInterval = timeIntervalValue.replace(FunSDK.TS("hour"), "");
				lTimeInterval = Integer.parseInt(sTimeInterval) * 60;
			}
			saveBundle.putInt("timeInterval", lTimeInterval);
		}
		String setTime = lsiIntervalSetTime.getRightText();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// If the row text does not split into exactly an hour and a minute, the last known
		// intervalSetTime is used.
		String[] sSetTimes = setTime.split(":");
		if (sSetTimes != null && sSetTimes.length == 2) {
			intervalSetTime[0] = Integer.parseInt(sSetTimes[0]);
			intervalSetTime[1] = Integer.parseInt(sSetTimes[1]);
		}
		// The saved value is today's date with the chosen hour and minute and zero seconds, so
		// 07:05 becomes today at 07:05:00 in yyyy-MM-dd HH:mm:ss form.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, intervalSetTime[0]);
		calendar.set(Calendar.MINUTE, intervalSetTime[1]);
		calendar.set(Calendar.SECOND, 0);
		setTime = format.format(calendar.getTime());
		saveBundle.putString("intervalSetTime", setTime);

		//唤醒方式
		String intervalWakeUpMode = lsiWakeUpMode.getRightText();
		// Each mode is found by its localized name in the slash-joined text. A mode that is absent
		// puts no key, and the presenter's Bundle reads then give false for it.
		if (!StringUtils.isStringNULL(intervalWakeUpMode)) {
			if (intervalWakeUpMode.contains(FunSDK.TS("Bell"))) {
				saveBundle.putBoolean("intervalDoorBellEnable", true);
			}
			if (intervalWakeUpMode.contains(FunSDK.TS("Capture"))) {
				saveBundle.putBoolean("intervalSnapEnable", true);
			}
			if (intervalWakeUpMode.contains(FunSDK.TS("Alarm_message_push"))) {
				saveBundle.putBoolean("intervalPushMsgEnable", true);
			}
			if (intervalWakeUpMode.contains(FunSDK.TS("Records"))) {
				saveBundle.putBoolean("intervalRecordEnable", true);
			}
		}

		this.presenter.saveConfig(GetCurDevId(), 0, saveBundle);
	}

	@Override
	public void onBackPressed() {
		// The unsaved-changes prompt appears only on the main screen; with a child fragment shown,
		// back pops that fragment instead. The dialog's listener closes the screen without saving.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null && hasModified) {
			XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntervalManagerActivity.this.finish();
				}
			}, null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(ListSelectItem parent, View v) {
		// Any row tap counts as an edit, even if the value ends up unchanged.
		hasModified = true;
		if (parent == lsiIntervalFunction) {
			// The detail rows are shown only while the switch is on.
			SetViewVisibility(R.id.ll_interval_function_item, lsiIntervalFunction.getRightValue() == 1 ? View.VISIBLE : View.GONE);
		} else if (parent == lsiWakeUpMode || parent == lsiTimeInterval || parent == lsiIntervalSetTime) {
			// Forwards to the row's own click listener, which is this activity's onClick(View).
			parent.performClick();
		}
	}

	@Override
	public IntervalManagerContract.Presenter createPresenter() {
		return new IntervalManagerPresenter(this, this);
	}

	@Override
	public void onSaveSuccess() {
		hasModified = false;
		Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onShowIntervalFunction() {
		lsiIntervalFunction.setVisibility(View.VISIBLE);
	}

	@Override
	public void onUpdateIntervalWakeUpEnable(boolean enable) {
		lsiIntervalFunction.setRightImage(enable ? 1 : 0);
		SetViewVisibility(R.id.ll_interval_function_item, enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onUpdateIntervalSetTime(String setTime) {
		// Keeps only the hour and minute of the device's full timestamp, so a time of 07:05:00
		// shows as 07:05. If parsing fails, the raw string is shown and intervalSetTime keeps its
		// old value.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = format.parse(setTime);
			intervalSetTime[0] = date.getHours();
			intervalSetTime[1] = date.getMinutes();
			setTime = String.format("%02d:%02d", intervalSetTime[0], intervalSetTime[1]);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		lsiIntervalSetTime.setRightText(setTime);
	}

	@Override
	public void onUpdateTimeInterval(int timeInterval) {
		// Below 60 or off the hour the value shows as minutes. Otherwise it shows whole hours, so
		// 120 gives 2 hours.
		if (timeInterval < 60 || timeInterval % 60 != 0) {
			lsiTimeInterval.setRightText(timeInterval + FunSDK.TS("minute"));
		} else {
			lsiTimeInterval.setRightText(timeInterval / 60 + FunSDK.TS("hour"));
		}
	}

	@Override
	public void onUpdateWakeUpMode(boolean pushMsgEnable, boolean recordEnable, boolean snapEnable, boolean doolBelleEnable) {
		//多种唤醒方式用/隔开
		lsiWakeUpMode.setRightText(dealWithWakeUpMode(pushMsgEnable, recordEnable, snapEnable, doolBelleEnable));
	}

	/**
	 * Joins the enabled modes with "/" in a fixed order: bell, capture, push, records. For
	 * example, bell plus records gives "Bell/Records" in localized form, and no enabled mode gives
	 * an empty string.
	 */
	private String dealWithWakeUpMode(boolean pushMsgEnable, boolean recordEnable, boolean snapEnable, boolean doolBelleEnable) {
		StringBuffer modeSb = new StringBuffer();
		if (doolBelleEnable) {
			modeSb.append(FunSDK.TS("Bell"));
		}
		if (snapEnable) {
			if (modeSb.length() > 0) {
				modeSb.append("/");
			}
			modeSb.append(FunSDK.TS("Capture"));
		}
		if (pushMsgEnable) {
			if (modeSb.length() > 0) {
				modeSb.append("/");
			}
			modeSb.append(FunSDK.TS("Alarm_message_push"));
		}
		if (recordEnable) {
			if (modeSb.length() > 0) {
				modeSb.append("/");
			}
			modeSb.append(FunSDK.TS("Records"));
		}

		return modeSb.toString();
	}

	@Override
	public void onIntervalTime(int timeInterval) {
		hasModified = true;
		// Uses the same formatting as onUpdateTimeInterval, so 90 shows as 90 minutes and 180 as 3
		// hours.
		if (timeInterval < 60 || timeInterval % 60 != 0) {
			lsiTimeInterval.setRightText(timeInterval + FunSDK.TS("minute"));
		} else {
			lsiTimeInterval.setRightText(timeInterval / 60 + FunSDK.TS("hour"));
		}
	}

	@Override
	public void onUpdateTimes(int[] times) {
	}

	@Override
	public void onUpdateModes(boolean isBellOpen, boolean isCaputreOpen, boolean isPushMsgOpen, boolean isRecordOpen) {
		hasModified = true;
		// The arguments are reordered to fit dealWithWakeUpMode's push, record, capture, bell
		// parameter order.
		String mode = dealWithWakeUpMode(isPushMsgOpen, isRecordOpen, isCaputreOpen, isBellOpen);
		lsiWakeUpMode.setRightText(mode);
	}

	@Override
	public void onTimePicked(String syear, String smonth, String sday, String shour, String sminute, int days) {
		hasModified = true;
		// Only the hour and minute are used; the date parts and days are ignored.
		intervalSetTime[0] = Integer.parseInt(shour);
		intervalSetTime[1] = Integer.parseInt(sminute);
		String setTime = String.format("%02d:%02d", intervalSetTime[0], intervalSetTime[1]);
		lsiIntervalSetTime.setRightText(setTime);
	}

	@Override
	public void onClick(View v) {
		if (v == lsiIntervalSetTime) {
			// The picker is created once and reused, and it opens on the stored hour and minute.
			if (timePick == null) {
				timePick = new TimePickBottomDialog();
				timePick.setOnDatePickerListener(this);
			}
			if (intervalSetTime == null) {
				Calendar calendar = Calendar.getInstance();
				timePick.setTimes(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			} else {
				timePick.setTimes(intervalSetTime[0], intervalSetTime[1]);
			}
			timePick.show(getSupportFragmentManager(), "intervalSetTime");
		} else if (v == lsiTimeInterval) {
			if (intervalTimeSetFragment == null) {
				intervalTimeSetFragment = IntervalTimeSetFragment.newInstances();
			}
			// The child screen replaces the container and joins the back stack, so back returns
			// here. It is then given the current value in minutes, parsed the same way as in
			// saveConfig.
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in, R.anim.quick_right_out)
					.addToBackStack(null)
					.replace(R.id.fragment_container, intervalTimeSetFragment, "intervalTimeSetFragment").commit();
			int timeInterval = 0;
			String timeIntervalValue = lsiTimeInterval.getRightText();
			if (timeIntervalValue.contains(FunSDK.TS("minute"))) {
				String sTimeInterval = timeIntervalValue.replace(FunSDK.TS("minute"), "");
				timeInterval = Integer.parseInt(sTimeInterval);
			} else if (timeIntervalValue.contains(FunSDK.TS("hour"))) {
				String sTimeInterval = timeIntervalValue.replace(FunSDK.TS("hour"), "");
				timeInterval = Integer.parseInt(sTimeInterval) * 60;
			}
			intervalTimeSetFragment.updateIntervalTime(timeInterval);
		} else if (v == lsiWakeUpMode) {
			if (callModeFragment == null) {
				callModeFragment = CallModeFragment.newInstance();
				callModeFragment.setTitleName(FunSDK.TS("WakeUpMode"));
			}
			// The wake-up mode screen is handed the current slash-joined mode text.
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in, R.anim.quick_right_out)
					.addToBackStack(null)
					.replace(R.id.fragment_container, callModeFragment, "callModeFragment").commit();
			callModeFragment.updateCallMode(lsiWakeUpMode.getRightText());
		}
		super.onClick(v);
	}
}
