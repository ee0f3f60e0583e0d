/*
 * Drives the light settings of a fisheye camera bulb and keeps one CameraFishEyeBean in step with
 * the device. showView asks for the "Camera.FishEye" config. A parsed FishEye result fills the
 * mode radio group, the timer texts and the brightness bar, then asks for "Camera.Param". That
 * result sets the color spinner, closes the wait dialog and sets isSuccess, so later showView
 * calls skip the fetch. User actions edit the shared mFishEyeBean and sendData writes the whole
 * bean back. The radio group and spinner handlers check isPressed or a touch flag, so filling the
 * controls from a result does not echo back to the device.
 */
package com.sydevia.componentview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.controls.ButtonCheck;
import com.xm.csee.R;
import com.sydevia.widget.FishEyePlatformBean;

public class FishEyeBulbView extends BaseView implements View.OnClickListener, ButtonCheck.OnButtonClickListener, AdapterView.OnItemSelectedListener,View.OnTouchListener,RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private RadioGroup mLightSwitchRG;
    private TextView mOpenTime;
    private TextView mCloseTime;
    private ButtonCheck mTimingSwitch;
    /**
     * Stays null until the first FishEye result parses. Every user handler edits this one object
     * and sendData sends it whole, so a change made by one control goes out again with the next
     * send from any other control.
     */
    protected CameraFishEyeBean mFishEyeBean;
    private SeekBar mChangeLight;
    private RelativeLayout mShowControlLight;
    /**
     * Set from a FishEyePlatform result; only its LedAbility is read here.
     */
    private FishEyePlatformBean mFishEyePlatform;
    /**
     * Loaded from the Camera.Param result; onItemSelected changes its DayNightColor and sends the
     * whole bean back.
     */
    protected CameraParamBean mCameraParamBean;

    /**
     * Builds the whole view at construction: onAttach runs first, then devId is stored, then
     * onCreateView inflates with no parent, so every control field is set once the constructor
     * returns.
     */
    public FishEyeBulbView(Context context, String devId) {
        onAttach(context);
        this.devId = devId;
        onCreateView((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        mView = inflater.inflate(R.layout.fish_eye_light, null);
        mLightSwitchRG = (RadioGroup) mView.findViewById(R.id.switch_radiogroup);
        mOpenTime = (TextView) mView.findViewById(R.id.open_setting_text);
        // Both time rows lead to onClick. Their text views also hold the schedule that
        // onButtonClick reads back, so the text must stay in "HH:MM" form.
        mView.findViewById(R.id.setting_open_time_rl).setOnClickListener(this);
        mView.findViewById(R.id.setting_close_time_rl).setOnClickListener(this);
        mCloseTime = (TextView) mView.findViewById(R.id.close_setting_text);
        mTimingSwitch = (ButtonCheck) mView.findViewById(R.id.timing_switch);
        mTimingSwitch.setOnButtonClick(this);
        mChangeLight = (SeekBar) mView.findViewById(R.id.change_light);
        mShowControlLight =  (RelativeLayout) mView.findViewById(R.id.show_control_light);

        Spinner colorSpinner = (Spinner) mView.findViewById(R.id.setting_expert_color);
        colorSpinner.setOnItemSelectedListener(this);
        mView.findViewById(R.id.setting_expert_color).setOnTouchListener(this);
        // The labels map to values 0, 1 and 2 in the same order as the "0x0", "0x1", "0x2" codes
        // chosen in onItemSelected, so positions and codes must stay aligned.
        InitSpinnerText(R.id.setting_expert_color,
                new String[]{FunSDK.TS("Auto_Color"), FunSDK.TS("Setting_Color"), FunSDK.TS("Setting_White_Black")},
                new int[]{0, 1, 2});

        mLightSwitchRG.setOnCheckedChangeListener(this);
        mChangeLight.setOnSeekBarChangeListener(this);
        BaseActivity.InitItemLaguage((ViewGroup) mView);
        return mView;
    }

    @Override
    protected void sendData() {
        super.sendData();
        // Sends the complete mFishEyeBean, not just the edited field, under "Camera.FishEye" with
        // channel -1, so the bean must have been loaded first.
        FunSDK.DevSetConfigByJson(mUserId, devId, "Camera.FishEye", HandleConfigData.getSendData("Camera.FishEye", "0x01", mFishEyeBean), -1, 5000, 0);
    }

    private void getFishEyeParam() {
        // Only requests the config; the reply arrives in OnFunSDKResult, which parses it and
        // chains the Camera.Param request.
        FunSDK.DevGetConfigByJson(mUserId, devId, "Camera.FishEye", 1024, -1, 5000, 0);
    }

    @Override
    public void showView(ViewGroup container, ViewGroup.LayoutParams params) {
        super.showView(container, params);
        // In this class isSuccess is set only by a parsed Camera.Param result. The fetch therefore
        // repeats on each show until the FishEye-then-Param chain has succeeded once.
        if (!isSuccess) {
            if (mStateChangeListener != null) {
                mStateChangeListener.showWaitDialog();
            }
            getFishEyeParam();
        }
    }

    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }

    @Override
    public boolean setTime(int hour, int min, boolean isOpenTime) {
        // Updates the matching text, copies hour and minute into the LightOnSec start or end, and
        // sends at once. It reads mFishEyeBean.LightOnSec directly, so it relies on a FishEye
        // result having loaded both.
        if (isOpenTime) {
            mOpenTime.setText(ParseTimeUtil.combineTime(hour) + ":" + ParseTimeUtil.combineTime(min));
            mFishEyeBean.LightOnSec.setSHour(hour);
            mFishEyeBean.LightOnSec.setSMinute(min);
            sendData();
        } else {
            mCloseTime.setText(ParseTimeUtil.combineTime(hour) + ":" + ParseTimeUtil.combineTime(min));
            mFishEyeBean.LightOnSec.setEHour(hour);
            mFishEyeBean.LightOnSec.setEMinute(min);
            sendData();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_open_time_rl:
                // Times are parsed from the shown text, which must be "HH:MM": "07:30" gives
                // substring(0, 2) = "07" → 7 and substring(3) = "30" → 30. These go to
                // mTimeSettingListener.updateTime with true for the open time.
                String openTime = mOpenTime.getText().toString().trim();
                mTimeSettingListener.updateTime(Integer.parseInt(openTime.substring(0, 2)), Integer.parseInt(openTime.substring(3)), true);
                break;
            case R.id.setting_close_time_rl:
                String closeTime = mCloseTime.getText().toString().trim();
                mTimeSettingListener.updateTime(Integer.parseInt(closeTime.substring(0, 2)), Integer.parseInt(closeTime.substring(3)), false);
                break;
        }
    }

    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
        // Toggling the timer rebuilds the whole schedule from the screen: mode 0, both times
        // parsed from the "HH:MM" texts, and the duty from the bar. A button value of 0 is sent as
        // Enable 1 and any other value as Enable 0. Without a loaded bean the click does nothing
        // but still returns true.
        if (mFishEyeBean != null) {
            mFishEyeBean.setWorkMode(0);
            String opentime = ((TextView) mView.findViewById(R.id.open_setting_text)).getText().toString().trim();
            String closetime = ((TextView) mView.findViewById(R.id.close_setting_text)).getText().toString().trim();
            mFishEyeBean.LightOnSec.setSHour(Integer.parseInt(opentime.substring(0, 2)));
            mFishEyeBean.LightOnSec.setSMinute(Integer.parseInt(opentime.substring(3)));
            mFishEyeBean.LightOnSec.setEHour(Integer.parseInt(closetime.substring(0, 2)));
            mFishEyeBean.LightOnSec.setEMinute(Integer.parseInt(closetime.substring(3)));
            // Progress 0 is sent as duty 1, so a duty written from here is never 0; progress 40
            // stays 40.
            mFishEyeBean.setDuty(mChangeLight.getProgress() == 0 ? 1 : mChangeLight.getProgress());
            if (mTimingSwitch.getBtnValue() == 0) {
                mFishEyeBean.LightOnSec.setEnable(1);
                sendData();
            } else {
                mFishEyeBean.LightOnSec.setEnable(0);
                sendData();
            }
        }
        return true;
    }

    /**
     * Saves the bar's progress into the duty (0 becomes 1), then hides the time rows and the timer
     * switch. The brightness bar's visibility is left to the caller.
     */
    private void hideViewLayout() {
        mFishEyeBean.setDuty(mChangeLight.getProgress() == 0 ? 1 : mChangeLight.getProgress());
        mView.findViewById(R.id.setting_open_time_rl).setVisibility(View.GONE);
        mView.findViewById(R.id.setting_close_time_rl).setVisibility(View.GONE);
        mView.findViewById(R.id.timing_switch_rl).setVisibility(View.GONE);
    }

    /**
     * Reverse of hideViewLayout for timing mode: the bar is set from the stored duty, and the
     * brightness bar is shown together with the time rows and the timer switch.
     */
    private void showViewLayout() {
        mChangeLight.setProgress(mFishEyeBean.getDuty());
        mShowControlLight.setVisibility(View.VISIBLE);
        mView.findViewById(R.id.setting_open_time_rl).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.setting_close_time_rl).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.timing_switch_rl).setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int viewID = parent.getId();
        // SpinnerIsTouched is set only by a touch-down in onTouch, so the setSelection made when
        // Camera.Param loads sends nothing back.
        if (SpinnerIsTouched) {
            switch (viewID) {
                case R.id.setting_expert_color:
                    if (mCameraParamBean != null) {
                        mStateChangeListener.showWaitDialog();
                        // Position maps to the device string by index: position 2 sends "0x2".
                        // Only DayNightColor changes; the rest of mCameraParamBean goes out as
                        // loaded, on the channel from DataCenter.Instance().nOptChannel.
                        String[] select = {"0x0", "0x1", "0x2"};
                        mCameraParamBean.DayNightColor = select[position];
                        FunSDK.DevSetConfigByJson(mUserId, devId, "Camera.Param", HandleConfigData
                                .getSendData(HandleConfigData.getFullName("Camera.Param", 0), "0x01", mCameraParamBean), DataCenter.Instance().nOptChannel, 5000, 0);
                        SpinnerIsTouched = false;//Spinner触发后置网，防止下次进入方法循环发送数据
                    } else {
                        Toast.makeText(mContext.getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.setting_expert_color:
                        SpinnerIsTouched = true;
                        break;
                }
                break;
        }
        // Returns false so the touch still reaches the spinner; this handler only marks that the
        // next selection came from the user.
        return false;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        super.OnFunSDKResult(msg, msgContent);
        // 5128 carries the Camera.Param or Camera.FishEye payload, told apart by msgContent.str.
        // 5129 only closes the dialog, and 5131 handles the FishEyePlatform payload. The return
        // value is always 0.
        switch (msg.what) {
            case 5128:
                if ("Camera.Param".equals(msgContent.str)) {
                    if(msgContent.pData != null && msgContent.pData.length > 0) {
                        if (mConfigData.getDataObj(G.ToString(msgContent.pData), CameraParamBean.class)) {
                            mCameraParamBean = (CameraParamBean) mConfigData.getObj();
                            if (mCameraParamBean != null) {
                                // DayNightColor is a hex string with a two-character prefix: "0x2"
                                // → substring(2) = "2" → 2, which becomes the spinner position.
                                // This is the inverse of the select array in onItemSelected.
                                int selectValue = Integer.parseInt(mCameraParamBean.DayNightColor.substring(2), 16);
                                Spinner spinner = (Spinner) mView.findViewById(R.id.setting_expert_color);
                                spinner.setSelection(selectValue);
                                if (mStateChangeListener != null) {
                                    mStateChangeListener.dismissDialog();
                                }
                                isSuccess = true;
                            }
                        }
                    }
                    // Also closes the dialog when the payload was empty or did not parse to a
                    // bean. isSuccess stays false, so the next showView fetches again.
                    if (!isSuccess && mStateChangeListener != null) {
                        mStateChangeListener.dismissDialog();
                    }
                } else if ("Camera.FishEye".equals(msgContent.str)) {
                    // An empty FishEye payload stops here, so Camera.Param is not requested and
                    // isSuccess stays false.
                    if (msgContent.pData == null || msgContent.pData.length <= 0) {
                        break;
                    }
                    if (mConfigData.getDataObj(G.ToString(msgContent.pData), CameraFishEyeBean.class)) {
                        mFishEyeBean = (CameraFishEyeBean) mConfigData.getObj();
                        if (mFishEyeBean != null) {
                            // Only modes 0, 1 and 2 update the controls. Any other value leaves
                            // them as they were, and mode 0 without LightOnSec changes nothing
                            // either. The check calls here are not presses, so onCheckedChanged
                            // does not send.
                            switch (mFishEyeBean.getWorkMode()) {
                                case 0:
                                    //显示定时的页面
                                    if (mFishEyeBean.LightOnSec != null) {
                                        mLightSwitchRG.check(R.id.switch_timing);
                                        mTimingSwitch.setBtnValue(mFishEyeBean.LightOnSec.getEnable());

                                        String openTime = ParseTimeUtil.parseTime(mFishEyeBean.LightOnSec.getSHour(), mFishEyeBean.LightOnSec.getSMinute());
                                        String closeTime = ParseTimeUtil.parseTime(mFishEyeBean.LightOnSec.getEHour(), mFishEyeBean.LightOnSec.getEMinute());
                                        mOpenTime.setText(openTime);
                                        mCloseTime.setText(closeTime);
                                        showViewLayout();
                                    }
                                    break;
                                case 1:
                                    //显示灯泡亮度调节 Duty
                                    mLightSwitchRG.check(R.id.switch_open);
                                    mShowControlLight.setVisibility(View.VISIBLE);
                                    mChangeLight.setProgress(mFishEyeBean.getDuty());
                                    break;
                                case 2:
                                    mLightSwitchRG.check(R.id.switch_close);
                                    mShowControlLight.setVisibility(View.GONE);
                                    break;
                            }
                        }
                        // Requested after every FishEye payload that parses, even when the bean
                        // came back null, using channel 0 rather than -1; its reply finishes
                        // loading.
                        FunSDK.DevGetConfigByJson(mUserId, devId, "Camera.Param", 1024, 0, 5000, 0);
                    }
                }
                break;
            case 5129:
                // Only closes the wait dialog; the payload is not read.
                if (mStateChangeListener != null) {
                    mStateChangeListener.dismissDialog();
                }
                break;
            case 5131:
                if ("FishEyePlatform".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        HandleConfigData<FishEyePlatformBean> data = new HandleConfigData<>();
                        if (data.getDataObj(G.ToString(msgContent.pData), FishEyePlatformBean.class)) {
                            mFishEyePlatform = data.getObj();
                            if (mFishEyePlatform != null) {
                                // LedAbility 1 is stored as 1 under the key devId + "_LedAbility"
                                // and starts a fresh FishEye fetch. Any other value stores -1 and
                                // fetches nothing.
                                if (mFishEyePlatform.LedAbility == 1) {
                                    SPUtil.getInstance(mContext.getApplicationContext()).setSettingParam(devId + "_LedAbility", 1);
                                    getFishEyeParam();
                                } else {
                                    SPUtil.getInstance(mContext.getApplicationContext()).setSettingParam(devId + "_LedAbility", -1);
                                }
                            }
                        }
                    }
                }
                break;
        }
        return 0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        View checkView = mView.findViewById(checkedId);
        // isPressed is true only for a tap, so the check() calls made while loading a FishEye
        // result pass through here without sending.
        if (checkView.isPressed()) {
            if (mFishEyeBean != null) {
                switch (checkedId) {
                    case R.id.switch_open:
                        // Open mode shows the brightness bar with the stored duty. hideViewLayout
                        // then writes the progress back as the duty, so a stored duty of 0 goes
                        // out as 1.
                        mFishEyeBean.setWorkMode(1);
                        mChangeLight.setProgress(mFishEyeBean.getDuty());
                        mShowControlLight.setVisibility(View.VISIBLE);
                        hideViewLayout();
                        sendData();
                        break;
                    case R.id.switch_close:
                        // Close mode also hides the brightness bar, yet the duty is still saved
                        // from the bar before sending.
                        mFishEyeBean.setWorkMode(2);
                        mShowControlLight.setVisibility(View.GONE);
                        hideViewLayout();
                        sendData();
                        break;
                    case R.id.switch_timing:
                        showViewLayout();
                        // The controls are filled from the stored LightOnSec, when present, before
                        // mode 0 is sent. The schedule sent is the one already on the device.
                        if (mFishEyeBean.LightOnSec != null) {
                            mTimingSwitch.setBtnValue(mFishEyeBean.LightOnSec.getEnable());

                            String openTime = ParseTimeUtil.parseTime(mFishEyeBean.LightOnSec.getSHour(), mFishEyeBean.LightOnSec.getSMinute());
                            String closeTime = ParseTimeUtil.parseTime(mFishEyeBean.LightOnSec.getEHour(), mFishEyeBean.LightOnSec.getEMinute());
                            mOpenTime.setText(openTime);
                            mCloseTime.setText(closeTime);
                        } else {
                            // Without a stored schedule there is nothing to edit.
                            mView.findViewById(R.id.setting_open_time_rl).setVisibility(View.GONE);
                            mView.findViewById(R.id.setting_close_time_rl).setVisibility(View.GONE);
                            mView.findViewById(R.id.timing_switch_rl).setVisibility(View.GONE);
                        }
                        mFishEyeBean.setWorkMode(0);
                        sendData();
                        break;
                }
            } else {
                // A tap before any FishEye result only shows a toast; the radio button stays
                // checked on screen.
                Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Empty: progress changes during a drag send nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Brightness is sent once, when the drag ends. Only open and timing modes send, and
        // progress 0 again becomes duty 1; in close mode a drag changes nothing on the device.
        if (mFishEyeBean != null){
            if  (mLightSwitchRG.getCheckedRadioButtonId() == R.id.switch_open) {
                mFishEyeBean.setDuty(mChangeLight.getProgress() == 0 ? 1 : mChangeLight.getProgress());
                sendData();
            } else if (mLightSwitchRG.getCheckedRadioButtonId() == R.id.switch_timing) {
                mFishEyeBean.setDuty(mChangeLight.getProgress() == 0 ? 1 : mChangeLight.getProgress());
                sendData();
            }
        }
    }

}
