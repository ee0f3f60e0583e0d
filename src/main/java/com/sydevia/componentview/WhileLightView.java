/*
 * Builds and drives a settings panel for a device's white light: it inflates the layout, fetches
 * the "Camera.WhiteLight" config through FunSDK when shown, and sends each user change back as
 * JSON. Replies arrive in OnFunSDKResult, which parses the light config into mWhiteLight, mirrors
 * its work mode in the radio group, then chains a "Camera.Param" fetch whose day/night colour
 * fills the colour spinner and marks loading done. User input flows through the radio listener,
 * the spinner listener and the two time rows; each edits mWhiteLight (or mCameraParamBean for
 * colour) and pushes it to the device. Listeners filter out changes made by code: radio changes
 * need a pressed button, and spinner picks need the SpinnerIsTouched flag raised in onTouch.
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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;
import com.sydevia.data.WhiteLight;

/**
 * The view is its own radio, touch, spinner and click listener, so each callback switches on the
 * view id to route the event.
 */
public class WhileLightView extends BaseView implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Holds the five work-mode buttons; it is checked by code when a config arrives and by the
     * user to change mode.
     */
    protected RadioGroup mWhiteLightSwitchRG;
    protected TextView mWhiteLightOpenTime, mWhiteLightCloseTime;
    /**
     * Shown only in Timing mode, and set visible both by the Timing radio branch and by the result
     * handler.
     */
    protected LinearLayout mTimeSettingLayout;
    /**
     * Shown only in Intelligent mode, holding the sensitivity and duration spinners.
     */
    protected LinearLayout mIntelligentModelLayout;
    /**
     * Device light config; null until the first Camera.WhiteLight reply is parsed, and the object
     * every light edit mutates before sendData serialises it whole.
     */
    protected WhiteLight mWhiteLight;

    /**
     * Duration labels in seconds; the number is recovered by dropping the last character, so each
     * entry must end in a single "s" and the index order must match the duration spinner's
     * positions.
     */
    private String[] durationArray;
    private String[] levelArray;

    /**
     * Loaded after the light config; only DayNightColor is edited here, but the whole bean is sent
     * back.
     */
    public CameraParamBean mCameraParamBean;

    /**
     * Builds the layout and all listeners at construction, so they exist before showView is ever
     * called; devId is set before the layout so later fetches can use it.
     */
    public WhileLightView(Context context, String devId) {
        onAttach(context);
        this.devId = devId;
        onCreateView((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflated without a parent, so the root layout params are only applied once showView adds
        // it to a container.
        mView = inflater.inflate(R.layout.white_light, null);
        mWhiteLightSwitchRG = (RadioGroup) mView.findViewById(R.id.switch_white_light_radio_group);


        mWhiteLightOpenTime = (TextView) mView.findViewById(R.id.open_setting_text_white_light);
        View ll_open = mView.findViewById(R.id.setting_open_time_rl_white_light);
        ll_open.setOnClickListener(this);
        View ll_close = mView.findViewById(R.id.setting_close_time_rl_white_light);
        ll_close.setOnClickListener(this);
        mWhiteLightCloseTime = (TextView) mView.findViewById(R.id.close_setting_text_white_light);
        mTimeSettingLayout = (LinearLayout) mView.findViewById(R.id.time_setting);
        mIntelligentModelLayout = (LinearLayout) mView.findViewById(R.id.intelligent_model_setting);

        durationArray = new String[]{"5s", "10s", "30s", "60s", "90s", "120s"};
        levelArray = new String[]{FunSDK.TS("Intelligent_level_Low"), FunSDK.TS("Intelligent_level_Middle"),
                FunSDK.TS("Intelligent_level_Height")};
        // Spinner positions are the indices used elsewhere: sensitivity 0..2, duration 0..5
        // matching durationArray, and colour 0..2 matching the hex codes written in
        // onItemSelected.
        InitSpinnerText(R.id.setting_intelligent_sensitivity, levelArray, new int[]{0, 1, 2});
        InitSpinnerText(R.id.setting_Intelligent_duration, durationArray, new int[]{0, 1, 2, 3, 4, 5});
        InitSpinnerText(R.id.setting_expert_color_white_light,
                new String[]{FunSDK.TS("Auto_Color"), FunSDK.TS("Setting_Color"), FunSDK.TS("Setting_White_Black")},
                new int[]{0, 1, 2});

        mWhiteLightSwitchRG.setOnCheckedChangeListener(this);
        // Only a touch listener here: the intelligent button's check still goes through the group
        // listener, and onTouch can veto the press first.
        mView.findViewById(R.id.switch_intelligent_white_light).setOnTouchListener(this);

        Spinner intelligent_sensitivity = (Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity);
        intelligent_sensitivity.setOnItemSelectedListener(this);
        Spinner setting_Intelligent_duration = (Spinner) mView.findViewById(R.id.setting_Intelligent_duration);
        setting_Intelligent_duration.setOnItemSelectedListener(this);
        // These touch listeners raise SpinnerIsTouched so onItemSelected can tell a user pick from
        // a setSelection call.
        mView.findViewById(R.id.setting_intelligent_sensitivity).setOnTouchListener(this);
        mView.findViewById(R.id.setting_Intelligent_duration).setOnTouchListener(this);
        mView.findViewById(R.id.setting_expert_color_white_light).setOnTouchListener(this);
        Spinner setting_expert_color_white_light = (Spinner) mView.findViewById(R.id.setting_expert_color_white_light);
        setting_expert_color_white_light.setOnItemSelectedListener(this);
        BaseActivity.InitItemLaguage((ViewGroup) mView);
        return mView;
    }

    @Override
    public void showView(ViewGroup Container, ViewGroup.LayoutParams params) {
        // In this class isSuccess turns true only after Camera.Param is parsed, so the panel
        // refetches on each show until one full load has succeeded.
        if (!isSuccess) {
            if (mStateChangeListener != null)
                mStateChangeListener.showWaitDialog();
            // Starts the load chain: the reply lands in OnFunSDKResult, which then requests
            // Camera.Param.
            FunSDK.DevGetConfigByJson(mUserId, devId, "Camera.WhiteLight",
                    1024, -1, 5000, 0);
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
    public boolean setTime(int hourOfDay, int minute, boolean isStartTime) {
        // Expects mWhiteLight to be loaded; the chosen time goes both to the label, which onClick
        // later reads back, and to the work period before the whole config is sent.
        if (isStartTime) {
            mWhiteLightOpenTime.setText(ParseTimeUtil.combineTime(hourOfDay) + ":" + ParseTimeUtil.combineTime(minute));
            mWhiteLight.getWorkPeriod().setSHour(hourOfDay);
            mWhiteLight.getWorkPeriod().setSMinute(minute);
            sendData();
        } else {
            mWhiteLightCloseTime.setText(ParseTimeUtil.combineTime(hourOfDay) + ":" + ParseTimeUtil.combineTime(minute));
            mWhiteLight.getWorkPeriod().setEHour(hourOfDay);
            mWhiteLight.getWorkPeriod().setEMinute(minute);
            sendData();
        }
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // RadioGroup.check calls from OnFunSDKResult arrive with an unpressed button and return
        // here, so loading a config never echoes it back to the device; that is why the result
        // handler sets layout visibility itself.
        View v = mView.findViewById(checkedId);
        if (v != null && !v.isPressed()) {
            return;
        }
        // Without a loaded config there is nothing to edit or send, so the user only gets a toast.
        if (mWhiteLight == null) {
            Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (checkedId) {
            case R.id.switch_auto_white_light:
                mTimeSettingLayout.setVisibility(View.GONE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                mWhiteLight.setWorkMode("Auto");
                sendData();
                break;
            case R.id.switch_open_white_light:
                mTimeSettingLayout.setVisibility(View.GONE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                mWhiteLight.setWorkMode("KeepOpen");
                sendData();
                break;
            case R.id.switch_close_white_light:
                mTimeSettingLayout.setVisibility(View.GONE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                mWhiteLight.setWorkMode("Close");
                sendData();
                break;
            case R.id.switch_intelligent_white_light:
                // A light without a MoveTrigLight block keeps its current mode and nothing is
                // sent; onTouch normally stops this press earlier with a toast.
                if (mWhiteLight.getMoveTrigLight() != null) {
                    mWhiteLight.setWorkMode("Intelligent");
                    mIntelligentModelLayout.setVisibility(View.VISIBLE);
                    mTimeSettingLayout.setVisibility(View.GONE);
                    int level = mWhiteLight.getMoveTrigLight().getLevel();
                    int duration = mWhiteLight.getMoveTrigLight().getDuration();
                    Spinner intelligent_sensitivity = (Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity);
                    // Integer division maps device level 1, 3, 5 to positions 0, 1, 2; a level of
                    // 2 lands on 0 and 4 on 1.
                    intelligent_sensitivity.setSelection((level - 1) / 2);
                    // Picks the position whose label number equals the device duration, e.g.
                    // duration 30 matches "30s" at index 2; an unmatched duration leaves the
                    // spinner where it was.
                    for (int i = 0; i < durationArray.length; i++) {
                        if (Integer.parseInt(durationArray[i].substring(0, durationArray[i].length() - 1)) == duration) {
                            Spinner setting_Intelligent_duration = (Spinner) mView.findViewById(R.id.setting_Intelligent_duration);
                            setting_Intelligent_duration.setSelection(i);
                        }
                    }
                    sendData();
                }
                break;
            case R.id.switch_timing_white_light:
                // Fills the labels from the stored work period so that onClick has text to parse
                // when a time row is tapped.
                String openTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getSHour(), mWhiteLight.getWorkPeriod().getSMinute());
                String closeTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getEHour(), mWhiteLight.getWorkPeriod().getEMinute());
                mWhiteLightOpenTime.setText(openTime);
                mWhiteLightCloseTime.setText(closeTime);
                mWhiteLight.setWorkMode("Timing");
                mTimeSettingLayout.setVisibility(View.VISIBLE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                sendData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touch reach the spinner or button as usual; only the
        // intelligent button's early return of true swallows the press, which keeps that radio
        // button from being checked.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.setting_intelligent_sensitivity:
                    case R.id.setting_Intelligent_duration:
                    case R.id.setting_expert_color_white_light:
                        // Cleared again in onItemSelected once a pick has been handled.
                        SpinnerIsTouched = true;
                        break;
                    case R.id.switch_intelligent_white_light:
                        // While mWhiteLight is still null the touch passes through and
                        // onCheckedChanged shows its no-data toast instead.
                        if (mWhiteLight != null && mWhiteLight.getMoveTrigLight() == null) {
                            Toast.makeText(mContext.getApplicationContext(),
                                    "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        break;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections made by setSelection in OnFunSDKResult and onCheckedChanged are ignored
        // unless a spinner was touched since the last handled pick, so mostly only user choices
        // reach the device.
        if (SpinnerIsTouched) {
            if (parent.getId() == R.id.setting_intelligent_sensitivity) {
                if (mWhiteLight != null && mWhiteLight.getMoveTrigLight() != null) {
                    // spinner positions 0..2 map to device levels 1, 3, 5
                    mWhiteLight.getMoveTrigLight().setLevel(position * 2 + 1);
                    sendData();
                } else {
                    Toast.makeText(mContext.getApplicationContext(),
                            "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
                }
                SpinnerIsTouched = false;
            } else if (parent.getId() == R.id.setting_Intelligent_duration) {
                if (mWhiteLight != null && mWhiteLight.getMoveTrigLight() != null) {
                    // Strips the trailing "s", e.g. position 3 gives "60s" and a duration of 60.
                    mWhiteLight.getMoveTrigLight().setDuration(Integer.parseInt(durationArray[position]
                            .substring(0, durationArray[position].length() - 1)));
                    sendData();
                } else {
                    Toast.makeText(mContext.getApplicationContext(),
                            "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
                }
                SpinnerIsTouched = false;
            } else if (parent.getId() == R.id.setting_expert_color_white_light) {
                if (mCameraParamBean != null) {
                    // Colour belongs to Camera.Param rather than the light config, so this branch
                    // bypasses sendData and sends that config directly after opening the wait
                    // dialog.
                    mStateChangeListener.showWaitDialog();
                    // The position indexes these codes, the reverse of the hex parse in
                    // OnFunSDKResult: position 2 writes "0x2".
                    String[] select = new String[]{"0x0", "0x1", "0x2"};
                    mCameraParamBean.DayNightColor = select[position];
                    FunSDK.DevSetConfigByJson(mUserId, devId,
                            "Camera.Param",
                            HandleConfigData.getSendData(
                                    HandleConfigData.getFullName("Camera.Param", 0),
                                    "0x01", mCameraParamBean), 0, 5000, 0);
                    SpinnerIsTouched = false;
                } else {
                    Toast.makeText(mContext.getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_open_time_rl_white_light:
                // The label must read HH:MM: "07:45" gives hour 7 from the first two characters
                // and minute 45 from index 3 on; other text makes parseInt throw
                // NumberFormatException.
                String startTime = mWhiteLightOpenTime.getText().toString().trim();
                // Hands the current time to mTimeSettingListener with the same start/end flag that
                // setTime takes.
                mTimeSettingListener.updateTime(Integer.parseInt(startTime.substring(0, 2)),
                        Integer.parseInt(startTime.substring(3)), true);
                break;
            case R.id.setting_close_time_rl_white_light:
                // Same parsing rule as the open time, applied to the close label.
                String endTime = mWhiteLightCloseTime.getText().toString().trim();
                mTimeSettingListener.updateTime(Integer.parseInt(endTime.substring(0, 2)),
                        Integer.parseInt(endTime.substring(3)), false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void sendData() {
        super.sendData();
        FunSDK.DevSetConfigByJson(mUserId, devId, "Camera.WhiteLight",
                HandleConfigData.getSendData("Camera.WhiteLight", "0x01", mWhiteLight),
                -1, 5000, 0);
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Base handling runs first; this override returns 0 on every path.
        super.OnFunSDKResult(msg, msgContent);
        switch (msg.what) {
            case 5128: {  //  设备返回数据
                // Light config reply: parse it, mirror the mode in the UI, then fetch
                // Camera.Param; on success the wait dialog stays open until that second reply.
                if ("Camera.WhiteLight".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        if (mConfigData.getDataObj(G.ToString(msgContent.pData), WhiteLight.class)) {
                            mWhiteLight = (WhiteLight) mConfigData.getObj();
                            if (mWhiteLight != null) {
                                if (mWhiteLight.getWorkMode().equals("Auto")) {
                                    // check() fires onCheckedChanged, which returns early because
                                    // no button is pressed, so the Timing and Intelligent branches
                                    // below set their own layouts and labels.
                                    mWhiteLightSwitchRG.check(R.id.switch_auto_white_light);
                                } else if (mWhiteLight.getWorkMode().equals("KeepOpen")) {
                                    mWhiteLightSwitchRG.check(R.id.switch_open_white_light);
                                } else if (mWhiteLight.getWorkMode().equals("Timing")) {
                                    mWhiteLightSwitchRG.check(R.id.switch_timing_white_light);
                                    mTimeSettingLayout.setVisibility(View.VISIBLE);
                                    String openTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getSHour(),
                                            mWhiteLight.getWorkPeriod().getSMinute());
                                    String closeTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getEHour(),
                                            mWhiteLight.getWorkPeriod().getEMinute());
                                    mWhiteLightOpenTime.setText(openTime);
                                    mWhiteLightCloseTime.setText(closeTime);
                                } else if (mWhiteLight.getWorkMode().equals("Close")) {
                                    mWhiteLightSwitchRG.check(R.id.switch_close_white_light);
                                } else if (mWhiteLight.getWorkMode().equals("Intelligent")
                                        && mWhiteLight.getMoveTrigLight() != null) {
                                    mWhiteLightSwitchRG.check(R.id.switch_intelligent_white_light);
                                    mIntelligentModelLayout.setVisibility(View.VISIBLE);
                                    int level = mWhiteLight.getMoveTrigLight().getLevel();
                                    int duration = mWhiteLight.getMoveTrigLight().getDuration();
                                    Spinner intelligent_sensitivity = (Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity);
                                    intelligent_sensitivity.setSelection((level - 1) / 2);
                                    for (int i = 0; i < durationArray.length; i++) {
                                        if (Integer.parseInt(durationArray[i].substring(0, durationArray[i].length() - 1)) == duration) {
                                            Spinner setting_Intelligent_duration = (Spinner) mView.findViewById(R.id.setting_Intelligent_duration);
                                            setting_Intelligent_duration.setSelection(i);
                                        }
                                    }
                                }
                                // Requested for each parsed, non-null light config whatever its
                                // mode.
                                FunSDK.DevGetConfigByJson(mUserId, devId, "Camera.Param",
                                        1024, 0, 5000, 0);
                            } else {
                                Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                                if (mStateChangeListener != null)
                                    mStateChangeListener.dismissDialog();
                            }
                        }
                    } else {
                        if (mStateChangeListener != null)
                            mStateChangeListener.dismissDialog();
                    }
                } else if ("Camera.Param".equals(msgContent.str)) {
                    // Missing or empty data ends loading without setting isSuccess, so the next
                    // showView fetches again.
                    if (msgContent.pData != null && msgContent.pData.length > 0) {
                        if (mConfigData.getDataObj(G.ToString(msgContent.pData), CameraParamBean.class)) {
                            mCameraParamBean = (CameraParamBean) mConfigData.getObj();
                            if (null != mCameraParamBean) {
                                // DayNightColor is a hex string such as "0x1": dropping the first
                                // two characters and parsing base 16 gives spinner position 1.
                                int selectValue = Integer.parseInt(mCameraParamBean.DayNightColor.substring(2), 16);
                                Spinner spinner = (Spinner) mView.findViewById(R.id.setting_expert_color_white_light);
                                spinner.setSelection(selectValue);
                                // The only place in this class that marks the load complete.
                                isSuccess = true;
                                if (mStateChangeListener != null)
                                    mStateChangeListener.dismissDialog();
                            } else if (mStateChangeListener != null) {
                                mStateChangeListener.dismissDialog();
                            }
                        } else if (mStateChangeListener != null) {
                            mStateChangeListener.dismissDialog();
                        }
                    } else {
                        if (mStateChangeListener != null)
                            mStateChangeListener.dismissDialog();
                    }
                }
            }
            break;
            case 5129: {
                // Only closes the wait dialog; no data is read from this reply.
                if (mStateChangeListener != null)
                    mStateChangeListener.dismissDialog();
            }
            default:
                break;
        }
        return 0;
    }
}
