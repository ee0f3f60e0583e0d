/*
 * Shows a call reservation date and time as two selectable rows and lets the user change them
 * through bottom picker dialogs. The host must pass in a five-slot array through updateTime before
 * the fragment starts, or onStart throws. Tapping a row, or its right image, opens the matching
 * dialog seeded from that array. The dialog answers through onTimePicked, which writes the picked
 * values into the same array, redraws both rows and, when the host activity implements
 * OnCallReservationListener, hands the array to it.
 */
package com.sydevia.devset.IDR.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.base.BaseFragment;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.DatePickBottomDialog;
import com.sydevia.dialog.TimePickBottomDialog;

public class CallTimeFragment extends BaseFragment implements
		DateNumberPickDialog.OnDatePickerListener {
	
	
	/**
	 * Sequence tags given to the dialogs so onTimePicked can tell which one answered.
	 */
	private final static int TYPE_DATE = 1;
	
	private final static int TYPE_TIME = 2;
	private ListSelectItem lsiDate;
	private ListSelectItem lsiTime;
	private DatePickBottomDialog datePick;
	private TimePickBottomDialog timePick;
	private  View root;
	//prev year, month ,day; after wards hour minute
	private int[] times;
	
	/**
	 * Shared by both rows: a tap on the right image is forwarded as a tap on the row itself, so it
	 * opens the same dialog.
	 */
	private ListSelectItem.OnRightImageClickListener onRightClick = new ListSelectItem.OnRightImageClickListener() {
		
		@Override
		public void onClick(ListSelectItem parent, View v) {
			parent.performClick();
			
		}
	};

	public static CallTimeFragment newInstances(){
		return new CallTimeFragment();
	}
	@Override
	public View MyOnCreate(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.idr_call_time_set_fra, container, false);
		initView();
		return root;
	}
	
	private void initView() {
		XTitleBar title = root.findViewById(R.id.dev_set_title);
		title.setLeftClick(new XTitleBar.OnLeftClickListener() {
			
			@Override
			public void onLeftclick() {
				getFragmentManager().popBackStack();
				
			}
		});
		lsiDate = root.findViewById(R.id.call_set_date);
		lsiTime = root.findViewById(R.id.call_set_time);
		lsiDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(times == null){
					throw new RuntimeException("先调用updateTime来初始化时间");
				}
				// The dialog is built once and then reused; only its seeded values are refreshed
				// on each show.
				if(datePick == null){
					datePick = new DatePickBottomDialog();
					datePick.setSeq(TYPE_DATE);
					datePick.setOnDatePickerListener(CallTimeFragment.this);
				}
				datePick.setTimes(times[0], times[1], times[2]);
				datePick.show(getChildFragmentManager(), "date");
				
			}
		});
		
		lsiTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(times == null){
					throw new RuntimeException("先调用updateTime来初始化时间");
				}
				if(timePick == null){
					timePick = new TimePickBottomDialog();
					timePick.setSeq(TYPE_TIME);
					timePick.setOnDatePickerListener(CallTimeFragment.this);
				}
				timePick.setTimes(times[3], times[4]);
				timePick.show(getChildFragmentManager(), "date");
				
			}
		});
		
		lsiTime.setOnRightClick(onRightClick);
		lsiDate.setOnRightClick(onRightClick);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(times == null){
			throw new RuntimeException("先调用updateTime来初始化时间");
		}
		updateUI();
	}
	
	/**
	 * Keeps the caller's array itself, not a copy, so later picks change the caller's array in
	 * place. The rows are redrawn only once the views exist; before that, onStart does it.
	 */
	public void updateTime(int[] times){
		this.times = times;
		if(isAdded() && lsiDate != null && lsiTime != null){
			updateUI();
		}
	}
	
	/**
	 * Pads single-digit parts with a zero: month 3 and day 7 give "-03-07", and hour 9 and minute
	 * 5 give "09:05".
	 */
	private void updateUI(){
		lsiDate.setRightText(new StringBuilder().append(times[0]).append("-")
				.append(times[1] < 10 ? ("0"+times[1]) : times[1]).append("-")
				.append(times[2] < 10 ? ("0"+times[2]) : times[2]).toString());
		lsiTime.setRightText(new StringBuilder()
				.append(times[3] < 10 ? ("0"+times[3]) : times[3]).append(":")
				.append(times[4] < 10 ? ("0"+times[4]) : times[4]).toString());
	}

	@Override
	public void onTimePicked(String year, String month, String day,
			String hour, String minute, int seq) {
		// A seq matching neither tag leaves the array unchanged, but the rows are still redrawn
		// and the host is still notified; Integer.parseInt throws on a non-numeric value.
		switch(seq){
		case TYPE_DATE:
			times[0] = Integer.parseInt(year);
			times[1] = Integer.parseInt(month);
			times[2] = Integer.parseInt(day);
			break;
		case TYPE_TIME:
			times[3] = Integer.parseInt(hour);
			times[4] = Integer.parseInt(minute);
			break;
		}
		updateUI();
		if(mActivity instanceof OnCallReservationListener){
			((OnCallReservationListener) mActivity).onUpdateTimes(times);
		}
	
		
	}

}
