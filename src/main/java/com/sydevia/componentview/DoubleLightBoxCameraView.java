/*
 * Settings panel for a device's Camera.WhiteLight configuration, offering auto, close and
 * intelligent modes, with sensitivity and duration spinners for intelligent mode. The constructor
 * attaches and inflates at once, and showView requests the config. The 5128 reply in
 * OnFunSDKResult parses the config into mWhiteLight and checks the matching radio button. Radio
 * presses, spinner picks and time changes edit mWhiteLight in place and call sendData, which
 * serializes the whole object back to the device; the 5129 reply closes the wait dialog. Touch
 * handlers and isPressed checks keep programmatic updates from sending data.
 */
package com.sydevia.componentview;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;
import com.sydevia.data.WhiteLight;

/**
 * 带白光模型
 */
public class DoubleLightBoxCameraView extends BaseView implements
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {

	protected  LinearLayout mTimeSettingLayout;
	protected  LinearLayout mIntelligentModelLayout;
	protected RadioGroup mWhiteLightSwitchRG;
	protected  TextView mWhiteLightOpenTime;
	protected  TextView mWhiteLightCloseTime;
	/**
	 * Last config parsed from the device, null until the first successful 5128 reply. Every change
	 * handler edits this same object before resending it.
	 */
	protected WhiteLight mWhiteLight;
	/**
	 * Duration labels whose number before the trailing 's' is the duration value, so "30s" gives
	 * 30. Both reading and writing the duration depend on this format.
	 */
	private String[] durationArray ;
	private String[] levelArray ;

	public DoubleLightBoxCameraView(Context context, String devId) {
		// onAttach must run first because it sets mContext and mUserId. InitSpinnerText inside
		// onCreateView and all later FunSDK calls use them.
		onAttach(context);
		this.devId = devId;
		// Inflating here means mView exists before showView is called, so callers need not call
		// onCreateView themselves.
		onCreateView((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),null);
	}



	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container) {
		mView = inflater.inflate(R.layout.layout_double_light_box_camera, null);
		mWhiteLightSwitchRG = (RadioGroup)mView.findViewById(R.id.switch_white_light_radio_group);
		mWhiteLightOpenTime = (TextView)mView.findViewById(R.id.open_setting_text_white_light);
        mView.findViewById(R.id.setting_open_time_rl_white_light).setOnClickListener(this);
        mView.findViewById(R.id.setting_close_time_rl_white_light).setOnClickListener(this);
		mWhiteLightCloseTime = (TextView)mView.findViewById(R.id.close_setting_text_white_light);
		mTimeSettingLayout = (LinearLayout)mView.findViewById(R.id.time_setting);
		mIntelligentModelLayout = (LinearLayout)mView.findViewById(R.id.intelligent_model_setting);

		durationArray = new String[]{"5s","10s","30s","60s","90s","120s"};
		levelArray = new String[]{FunSDK.TS("Intelligent_level_Low"),FunSDK.TS("Intelligent_level_Middle"),FunSDK.TS("Intelligent_level_Height")};
		// Sensitivity spinner positions 0..2 map to device levels 1, 3 and 5 (see onItemSelected).
		InitSpinnerText(R.id.setting_intelligent_sensitivity,levelArray,new int[]{0,1,2});
		InitSpinnerText(R.id.setting_Intelligent_duration,durationArray,new int[]{0,1,2,3,4,5});
		mWhiteLightSwitchRG.setOnCheckedChangeListener(this);
		// Lets onTouch veto the intelligent mode before the radio is checked, when the device
		// sends no MoveTrigLight data.
		mView.findViewById(R.id.switch_intelligent_white_light).setOnTouchListener(this);
		((Spinner)mView.findViewById(R.id.setting_intelligent_sensitivity)).setOnItemSelectedListener(this);
		((Spinner)mView.findViewById(R.id.setting_Intelligent_duration)).setOnItemSelectedListener(this);
		// Touch listeners on both spinners set SpinnerIsTouched, which onItemSelected requires
		// before it sends anything.
		mView.findViewById(R.id.setting_intelligent_sensitivity).setOnTouchListener(this);
		mView.findViewById(R.id.setting_Intelligent_duration).setOnTouchListener(this);
		((RadioButton)mView.findViewById(R.id.switch_intelligent_white_light)).setText(FunSDK.TS("Smart_Night_Vision"));
		((RadioButton)mView.findViewById(R.id.switch_close_white_light)).setText(FunSDK.TS("General_Night_Vision"));
		((RadioButton)mView.findViewById(R.id.switch_auto_white_light)).setText(FunSDK.TS("Full_Color_Vision"));
		BaseActivity.InitItemLaguage((ViewGroup) mView);

		// Only the auto, close and intelligent modes are offered. The timing and keep-open buttons
		// stay in the layout but hidden, and their handlers remain.
		mView.findViewById(R.id.switch_intelligent_white_light).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.switch_timing_white_light).setVisibility(View.GONE);
		mView.findViewById(R.id.switch_open_white_light).setVisibility(View.GONE);
		BaseActivity.InitItemLaguage((ViewGroup) mView);

		return mView;

	}


	@Override
	public void showView(ViewGroup Container, ViewGroup.LayoutParams params) {
		// The config is fetched only while isSuccess is false. The reply arrives later in
		// OnFunSDKResult, after the view has already been added.
		if (!isSuccess) {
			FunSDK.DevGetConfigByJson(mUserId, devId, "Camera.WhiteLight", 1024, -1, 5000, 0);
		}
		super.showView(Container, params);
	}



	@Override
	public int getDeviceType() {
		return 0;
	}


	@Override
	public void onActivityDestroyed(Activity activity) {
		super.onActivityDestroyed(activity);
	}

	@Override
	public boolean setTime(int hour, int min, boolean isStartTime) {
		// Updates the label and the matching start or end fields of mWhiteLight's work period,
		// then sends the whole config. Each part is formatted by ParseTimeUtil.combineTime and
		// joined with a colon. mWhiteLight must already be loaded.
		if (isStartTime) {
			mWhiteLightOpenTime.setText(ParseTimeUtil.combineTime(hour) + ":" + ParseTimeUtil.combineTime(min));
			mWhiteLight.getWorkPeriod().setSHour(hour);
			mWhiteLight.getWorkPeriod().setSMinute(min);
			sendData();
		} else {
			mWhiteLightCloseTime.setText(ParseTimeUtil.combineTime(hour) + ":" + ParseTimeUtil.combineTime(min));
			mWhiteLight.getWorkPeriod().setEHour(hour);
			mWhiteLight.getWorkPeriod().setEMinute(min);
			sendData();
		}
		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		View view = mView.findViewById(checkedId);
		// Only a pressed button, or an id with no view in the panel, counts as a user choice.
		// Checks made by OnFunSDKResult leave the button unpressed, so they do not resend the
		// config just loaded.
		if (view == null || view.isPressed()){
			if (mWhiteLight != null) {
				switch (checkedId){
					case R.id.switch_auto_white_light:// 自动模式
						mTimeSettingLayout.setVisibility(View.GONE);
						mIntelligentModelLayout.setVisibility(View.GONE);
						mWhiteLight.setWorkMode("Auto");
						sendData();
						break;
					case R.id.switch_close_white_light:// 关闭白光
						mTimeSettingLayout.setVisibility(View.GONE);
						mIntelligentModelLayout.setVisibility(View.GONE);
						mWhiteLight.setWorkMode("Close");
						sendData();
						break;
					case R.id.switch_open_white_light:// 开启白光.
						mTimeSettingLayout.setVisibility(View.GONE);
						mIntelligentModelLayout.setVisibility(View.GONE);
						mWhiteLight.setWorkMode("KeepOpen");
						sendData();
						break ;
					case R.id.switch_timing_white_light:// 定时模式
						// Entering timing mode refreshes both time labels from the stored work
						// period before showing the time layout.
						String start_time = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getSHour(),mWhiteLight.getWorkPeriod().getSMinute());
						String stop_time = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getEHour(),mWhiteLight.getWorkPeriod().getEMinute());
						mWhiteLightOpenTime.setText(start_time);
						mWhiteLightCloseTime.setText(stop_time);
						mWhiteLight.setWorkMode("Timing");
						mTimeSettingLayout.setVisibility(View.VISIBLE);
						mIntelligentModelLayout.setVisibility(View.GONE);
						sendData();
						break ;
					case R.id.switch_intelligent_white_light:// 智能模式
						// Intelligent mode is applied only when the config carries MoveTrigLight
						// data. Otherwise the press does nothing here, and onTouch normally blocks
						// it earlier.
						if (mWhiteLight.getMoveTrigLight() != null){
							mWhiteLight.setWorkMode("Intelligent");
							mIntelligentModelLayout.setVisibility(View.VISIBLE);
							mTimeSettingLayout.setVisibility(View.GONE);
							// The level maps back to a spinner position by (level-1)/2, so level 3
							// gives position 1. The duration selects the label whose number
							// matches, so 30 selects "30s" at index 2; no match leaves the
							// selection unchanged.
							int level = mWhiteLight.getMoveTrigLight().getLevel();
							int duration = mWhiteLight.getMoveTrigLight().getDuration();
							((Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity)).setSelection((level-1)/2);
							for (int i = 0;i<durationArray.length;i++){
								int durationText = Integer.parseInt(durationArray[i].substring(0, durationArray[i].length()-1));
								if (durationText == duration){
									((Spinner) mView.findViewById(R.id.setting_Intelligent_duration)).setSelection(i);
								}
							}
							sendData();
						}
						break;
				}

			} else {
				// Without a loaded config, any press only shows the no-data toast.
				Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On ACTION_DOWN over the intelligent button, returning true consumes the touch, so the
		// radio is never checked when MoveTrigLight is missing. Every other case returns false, so
		// normal handling continues.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
					case R.id.switch_intelligent_white_light:
						if (mWhiteLight !=null && mWhiteLight.getMoveTrigLight() == null){
							Toast.makeText(mContext.getApplicationContext(),"当前灯泡不支持该模式",Toast.LENGTH_SHORT).show();
							return true;
						}
						break ;
					case R.id.setting_intelligent_sensitivity:
					case R.id.setting_Intelligent_duration:
						// Marks the next onItemSelected as user-driven.
						SpinnerIsTouched = true;
						break ;
				}
		}
		return false;
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a preceding touch, the call came from setSelection or adapter setup and is
		// ignored. The flag is reset after one handled pick.
		if (SpinnerIsTouched) {
			if(parent.getId() == R.id.setting_intelligent_sensitivity ){
				if (mWhiteLight !=null && mWhiteLight.getMoveTrigLight() != null){
					// Position 0, 1 or 2 becomes level 1, 3 or 5, the inverse of (level-1)/2.
					mWhiteLight.getMoveTrigLight().setLevel(position * 2 + 1);
					sendData();
				}else {
					Toast.makeText(mContext.getApplicationContext(),"当前灯泡不支持该模式",Toast.LENGTH_SHORT).show();
				}
				SpinnerIsTouched = false;
			}else {
				if(parent.getId() == R.id.setting_Intelligent_duration ){
					if (mWhiteLight !=null && mWhiteLight.getMoveTrigLight() != null){
						// Strips the trailing 's', so position 4 ("90s") sets the duration to 90.
						mWhiteLight.getMoveTrigLight().setDuration(Integer.parseInt(durationArray[position].substring(0,durationArray[position].length()-1)));
						sendData();
					}else {
						Toast.makeText(mContext.getApplicationContext(),"当前灯泡不支持该模式",Toast.LENGTH_SHORT).show();
					}
					SpinnerIsTouched = false;
				}
			}


		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_open_time_rl_white_light:
				// The label is expected as a two-digit hour, one separator character, then the
				// minutes, so "08:30" gives 8 and 30. mTimeSettingListener must be set; true marks
				// the start time.
				String start_time = mWhiteLightOpenTime.getText().toString().trim();
				mTimeSettingListener.updateTime(Integer.parseInt(start_time.substring(0, 2)), Integer.parseInt(start_time.substring(3)),true);
				break ;
			case R.id.setting_close_time_rl_white_light:
				String stop_time = mWhiteLightCloseTime.getText().toString().trim();
				mTimeSettingListener.updateTime(Integer.parseInt(stop_time.substring(0, 2)), Integer.parseInt(stop_time.substring(3)),false);
				break ;
		}
	}

	@Override
	protected void sendData() {
		if (mStateChangeListener != null) {
			mStateChangeListener.showWaitDialog();
		}
		// HandleConfigData.getSendData serializes the whole mWhiteLight, so each change resends
		// every field. The 5129 reply closes the dialog opened above.
		FunSDK.DevSetConfigByJson(mUserId, devId, "Camera.WhiteLight",
				HandleConfigData.getSendData("Camera.WhiteLight", "0x01", mWhiteLight), -1, 5000, 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// The base handler runs first to close the dialog and show a toast on failure. This method
		// then handles the content by message code.
		super.OnFunSDKResult(msg, msgContent);
		switch (msg.what) {
			case 5128:
				// Only replies for this config name that carry a payload are parsed. A failed
				// parse leaves the previous mWhiteLight untouched.
				if ("Camera.WhiteLight".equals(msgContent.str)) {
					if (msgContent.pData != null) {
						if (mConfigData.getDataObj(G.ToString(msgContent.pData), WhiteLight.class)) {
							mWhiteLight = (WhiteLight) mConfigData.getObj();
							// Each known work mode checks its radio button, and since check() is
							// not a press, onCheckedChanged does not resend. Timing also shows the
							// time layout with both times, and intelligent restores the spinners
							// as onCheckedChanged does.
							if (mWhiteLight != null) {
								if (mWhiteLight.getWorkMode().equals("Auto")) {
									mWhiteLightSwitchRG.check(R.id.switch_auto_white_light);
								} else if (mWhiteLight.getWorkMode().equals("KeepOpen")) {
									mWhiteLightSwitchRG.check(R.id.switch_open_white_light);
								} else if (mWhiteLight.getWorkMode().equals("Timing")) {
									mWhiteLightSwitchRG.check(R.id.switch_timing_white_light);
									mTimeSettingLayout.setVisibility(View.VISIBLE);
									String start_time = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getSHour(),mWhiteLight.getWorkPeriod().getSMinute());
									String stop_time = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getEHour(),mWhiteLight.getWorkPeriod().getEMinute());
									mWhiteLightOpenTime.setText(start_time);
									mWhiteLightCloseTime.setText(stop_time);
								} else if (mWhiteLight.getWorkMode().equals("Close")) {
									mWhiteLightSwitchRG.check(R.id.switch_close_white_light);
								} else if (mWhiteLight.getWorkMode().equals("Intelligent") && mWhiteLight.getMoveTrigLight() != null) {
									mWhiteLightSwitchRG.check(R.id.switch_intelligent_white_light);
									mIntelligentModelLayout.setVisibility(View.VISIBLE);
									int level = mWhiteLight.getMoveTrigLight().getLevel();
									int duration = mWhiteLight.getMoveTrigLight().getDuration();
									((Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity)).setSelection((level-1)/2);
									for (int i = 0;i<durationArray.length;i++){
										int durationText = Integer.parseInt(durationArray[i].substring(0, durationArray[i].length()-1));
										if (durationText == duration){
											((Spinner) mView.findViewById(R.id.setting_Intelligent_duration)).setSelection(i);
										}
									}
								} else {
									// Any other mode, or intelligent mode without MoveTrigLight,
									// is reported as a data exception.
									Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
				break;
			case 5129:
				// Reply to sendData. It closes the wait dialog whatever the result.
				if (mStateChangeListener != null) {
					mStateChangeListener.dismissDialog();
				}
				break;
			default:
				break;
		}
		return 0;
	}


}
