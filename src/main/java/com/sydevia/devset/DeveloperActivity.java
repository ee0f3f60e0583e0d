/*
 * Shows a device's developer settings and writes them back to the device through FunSDK in a fixed
 * chain. Loading starts in createWeakResult. Each config-read result (5128) in OnFunSDKResult
 * parses one JSON document into a field, fills its widgets and requests the next one: NetWork.PMS,
 * then System.ManageShutDown, Alarm.PIR and System.OpenBreathLamp. Spinner, checkbox and seek-bar
 * handlers edit those JSON objects in place. saveConfig sends them back in the same order, each
 * write result (5129) triggering the next, until the activity closes.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.ErrorManager;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.model.IDRMsgPushModel;
import com.sydevia.service.AlarmPushService;

/***********
 * 开发者模式
 */

public class DeveloperActivity extends IDRBaseActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "zyy---------";

    /**
     * Set by onTouch and cleared after one selection, so onItemSelected only edits JSON for a
     * selection the user made by touch. Programmatic setSelection calls made while loading leave
     * the loaded values untouched.
     */
    private boolean isPressItem = false;
    /**
     * Entries are seconds with an "s" suffix; both loading and selection strip the suffix and
     * compare or store the number, so labels must stay in this form.
     */
    private String[] pushArray = new String[]{"10s", "30s", "120s"};
    private String[] sleepArray = new String[]{"15s", "30s"};
    private String[] bodyTriggerArray = new String[]{FunSDK.TS("Immediately_execute"), "10s"};

    /**
     * Whole NetWork.PMS response, nested under the "NetWork.PMS" key. It is edited in place and
     * sent back unchanged apart from those edits; saveConfig needs it loaded.
     */
    private JSONObject mMessagePush;
    /**
     * Whole System.ManageShutDown response; the sleep spinner writes its ShutDownMode.
     */
    private JSONObject mAutoSleepObject;
    /**
     * Whole Alarm.PIR response. Its settings sit in a nested object whose key is the value of the
     * top-level "Name" field, so every edit looks that key up first.
     */
    private JSONObject mAlarmFirObject;
    private SeekBar mSeekBarPirTime;
    private TextView mTxtPirTime;
    private CheckBox mCheckBoxOpenBreath;
    /**
     * Breath-lamp config, kept only when the device answered with Ret 100. Otherwise it stays
     * null, and saving ends after Alarm.PIR.
     */
    private JSONObject mOpenBreathObject;


    @Override
    protected void initActivity() {
        setContentView(R.layout.activity_developer);
        ((XTitleBar) findViewById(R.id.developer_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        ((XTitleBar) findViewById(R.id.developer_title)).setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });

        // Both spinners are filled before listeners are attached; the value arrays map positions
        // to seconds for loading and saving.
        InitSpinnerText(R.id.sleep_time, sleepArray, new int[]{0, 1});
        InitSpinnerText(R.id.message_push_interval, pushArray, new int[]{0, 1, 2});
        ((Spinner) findViewById(R.id.sleep_time)).setOnItemSelectedListener(this);
        ((Spinner) findViewById(R.id.message_push_interval)).setOnItemSelectedListener(this);
        // Touch marks the next selection as user-made, see isPressItem.
        findViewById(R.id.sleep_time).setOnTouchListener(this);
        findViewById(R.id.message_push_interval).setOnTouchListener(this);
        findViewById(R.id.no_disturb_mode_switch).setOnClickListener(this);
        findViewById(R.id.body_trigger_switch).setOnClickListener(this);

        mCheckBoxOpenBreath = findViewById(R.id.checkBoxOpenBreath);
        mCheckBoxOpenBreath.setOnClickListener(this);

        ((CheckBox) findViewById(R.id.no_disturb_mode_switch)).setChecked(!IDRMsgPushModel.isOpenCallUI(this, GetCurDevId()));

        mTxtPirTime = findViewById(R.id.txtPirTime);
        mSeekBarPirTime = findViewById(R.id.seekBarPirTime);
        // Matches seek-bar progress 0 until the device value arrives, since the label shows
        // progress plus one.
        mTxtPirTime.setText("1s");
        mSeekBarPirTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress is zero-based while the label counts seconds from 1: progress 9 shows
                // "10s".
                mTxtPirTime.setText((progress + 1) + "s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 声光报警中PIR报警信号检测次数 (单位秒)  PIRCheckTime
                if (mAlarmFirObject != null) {
                    // Written only when dragging stops, so the stored value is progress plus one;
                    // setProgress calls made during loading never change the JSON.
                    mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).put("PIRCheckTime", (seekBar.getProgress() + 1));
                }
            }
        });
    }

    @Override
    protected void createWeakResult(boolean bSuccess) {
        // Starts the load chain; the dialog stays up until a later result or error dismisses it.
        LoadingDialog.getInstance(this).show();
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "NetWork.PMS", 1024, -1, 5000, 0);
    }

    private void saveConfig() {
        // The breath-lamp object is not required here because devices without it skip that step in
        // the save chain.
        if (mMessagePush == null || mAutoSleepObject == null || mAlarmFirObject == null) {
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.getInstance(this).show();
        // Only the first document is sent; each 5129 result in OnFunSDKResult sends the next one.
        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "NetWork.PMS", mMessagePush.toJSONString(), -1, 5000, 0);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.no_disturb_mode_switch: {
                // The checkbox means "do not disturb", so a checked box stores the call UI as
                // closed. This setting is saved locally at once rather than in the device save
                // chain.
                boolean isOpen = !((CheckBox) findViewById(R.id.no_disturb_mode_switch)).isChecked();
                IDRMsgPushModel.setOpenCallUI(this, GetCurDevId(), isOpen);
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.body_trigger_switch:
                // 触发侦测设置
                if (mAlarmFirObject != null) {
                    // 是否开启标记保存
                    mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).put("Enable", ((CheckBox) findViewById(R.id.body_trigger_switch)).isChecked());
                } else {
                    Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.checkBoxOpenBreath:
                if (mOpenBreathObject != null) {
                    // The lamp flag sits under "System.OpenBreathLamp"; it is sent on save only if
                    // that document loaded.
                    mOpenBreathObject.getJSONObject("System.OpenBreathLamp").put("OpenLamp", mCheckBoxOpenBreath.isChecked());
                } else {
                    Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isPressItem) {
            switch (parent.getId()) {
                case R.id.message_push_interval:
                    if (mMessagePush != null) {
                        // For example, position 2 gives "120s", which becomes 120.
                        int time = Integer.parseInt(pushArray[position].replace("s", ""));
                        mMessagePush.getJSONObject("NetWork.PMS").put("PushInterval", time);
                    }
                    break;
                case R.id.sleep_time:
                    // The nested object is checked because a response without it would otherwise
                    // throw here.
                    if (mAutoSleepObject != null && mAutoSleepObject.getJSONObject("System.ManageShutDown") != null) {
                        int time = Integer.parseInt(sleepArray[position].replace("s", ""));
                        mAutoSleepObject.getJSONObject("System.ManageShutDown").put("ShutDownMode", time);
                    }
                    break;
                case R.id.body_trigger_time:
                    if (mAlarmFirObject != null) {
                        int time = 0;
                        // Position 0 (immediate) stores 0 and position 1 stores 10; any other
                        // position would store 0.
                        if (position == 0) {
                            time = 0;
                        } else if (position == 1) {
                            time = 10;
                        }
                        mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).getJSONObject("EventHandler").put("EventLatch", time);
                    }
                    break;
            }
            // Cleared after each handled selection, so a later programmatic setSelection is
            // ignored again.
            isPressItem = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.message_push_interval:
            case R.id.sleep_time:
            case R.id.body_trigger_time:
                isPressItem = true;
                break;
        }
        // Returning false keeps the spinner's own touch handling, so it still opens.
        return false;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 is an error code. It ends loading or saving at this step and dismisses
        // the dialog.
        if (msg.arg1 < 0) {
            LoadingDialog.getInstance(this).dismiss();
            if (msg.what == 6000 && msg.arg1 == -221202) {
                // For message 6000 with error -221202 the push service is closed instead of
                // showing an error.
                AlarmPushService.closeGooglePush(this);
            } else {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true);
            }
        } else {
            switch (msg.what) {
                // 获取配置结果
                case 5128:
                    // Empty or missing data for any read closes the activity.
                    if (msgContent.pData != null && msgContent.pData.length > 0) {
                        if (("NetWork.PMS").equals(msgContent.str)) {
                            if (msgContent.pData == null) {
                                Toast.makeText(MyApplication.getInstance(), "数据异常", Toast.LENGTH_SHORT).show();
                                finish();
                                return 0;
                            }

                            try {
                                mMessagePush = JSON.parseObject(G.ToString(msgContent.pData));
                            } catch (Exception e) {
                                Toast.makeText(MyApplication.getInstance(), "数据异常", Toast.LENGTH_SHORT).show();
                                finish();
                                return 0;
                            }
                            // Stored under the config name, like the other documents; the interval
                            // picks the spinner entry.
                            JSONObject temp = (JSONObject) mMessagePush.get("NetWork.PMS");
                            int pushInterval = temp.getInteger("PushInterval");
                            // Picks the entry whose number equals the device value, e.g. 30
                            // selects index 1; an unmatched value leaves the spinner as it was.
                            for (int i = 0; i < pushArray.length; i++) {
                                if (Integer.parseInt(pushArray[i].replace("s", "")) == pushInterval) {
                                    ((Spinner) findViewById(R.id.message_push_interval)).setSelection(i);
                                    break;
                                }
                            }
                            // Requested only after PMS parsed, which keeps the read order that
                            // saving relies on.
                            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "System.ManageShutDown", 1024, -1, 5000, 0);
                        } else if (("System.ManageShutDown").equals(msgContent.str)) {
                            mAutoSleepObject = JSON.parseObject(G.ToString(msgContent.pData));
                            if (mAutoSleepObject.get("System.ManageShutDown") != null) {
                                JSONObject shutDown = (JSONObject) mAutoSleepObject.get("System.ManageShutDown");
                                int shutDownMode = shutDown.getInteger("ShutDownMode");
                                for (int i = 0; i < sleepArray.length; i++) {
                                    if (Integer.parseInt(sleepArray[i].replace("s", "")) == shutDownMode) {
                                        ((Spinner) findViewById(R.id.sleep_time)).setSelection(i);
                                        break;
                                    }
                                }
                                // Both the sleep setting and the chain depend on the shutdown
                                // object: without it the chain stops here with an error toast.
                                FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Alarm.PIR", 1024, 0, 5000, 0);
                            } else {
                                LoadingDialog.getInstance(this).dismiss();
                                Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (("Alarm.PIR").equals(msgContent.str)) {
                            // The dialog closes here; the breath-lamp read that follows runs
                            // without it.
                            LoadingDialog.getInstance(this).dismiss();
                            try {
                                mAlarmFirObject = JSON.parseObject(G.ToString(msgContent.pData));
                                // 进度条的值为PIRCheckTime - 1
                                int pirCheckTime = mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).getIntValue("PIRCheckTime");
                                // A missing or non-positive check time becomes 10. It is also
                                // written into the JSON, since the seek-bar change alone would not
                                // save it.
                                if (pirCheckTime <= 0) {
                                    pirCheckTime = 10;
                                    mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).put("PIRCheckTime", pirCheckTime);
                                }
                                // Sets progress 9 for 10 seconds, and the change listener updates
                                // the label.
                                mSeekBarPirTime.setProgress(pirCheckTime - 1);

                                // This read is optional: a failed answer only hides the lamp
                                // setting.
                                FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "System.OpenBreathLamp", 1024, -1, 5000, 0);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                                finish();
                                return 0;
                            }
                        } else if (("System.OpenBreathLamp").equals(msgContent.str)) {
                            LoadingDialog.getInstance(this).dismiss();
                            try {
                                mOpenBreathObject = JSON.parseObject(G.ToString(msgContent.pData));
                                // Any Ret other than 100 drops the object, so the lamp row stays
                                // hidden and saving skips this document.
                                int ret = mOpenBreathObject.getInteger("Ret");
                                if (ret != 100) {
                                    mOpenBreathObject = null;
                                    return 0;
                                }

                                // 显示呼吸灯设置
                                findViewById(R.id.relaLayoutOpenBreath).setVisibility(View.VISIBLE);
                                findViewById(R.id.lineOpenBreath).setVisibility(View.VISIBLE);

                                // The row is made visible only after a good answer; the checkbox
                                // then shows the device's lamp state.
                                boolean openLamp = ((JSONObject) mOpenBreathObject.get("System.OpenBreathLamp")).getBooleanValue("OpenLamp");
                                mCheckBoxOpenBreath.setChecked(openLamp);


                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    } else {
                        // Reached when a read result has no data.
                        Toast.makeText(MyApplication.getInstance(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;

                // 保存配置结果，依次保存下一项
                case 5129:

                    // Each write result starts the next write in read order. Saving ends on an
                    // error or after the last document.
                    if (("NetWork.PMS").equals(msgContent.str)) {
                        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "System.ManageShutDown", mAutoSleepObject.toJSONString(), -1, 5000, 0);
                    } else if (("System.ManageShutDown").equals(msgContent.str)) {
                        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "Alarm.PIR", mAlarmFirObject.toJSONString(), -1, 5000, 0);
                    } else if (("Alarm.PIR").equals(msgContent.str)) {
                        // Without breath-lamp data, saving ends after Alarm.PIR.
                        if (mOpenBreathObject == null) {
                            LoadingDialog.getInstance(this).dismiss();
                            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "System.OpenBreathLamp", mOpenBreathObject.toJSONString(), -1, 5000, 0);
                        }
                    } else if (("System.OpenBreathLamp").equals(msgContent.str)) {
                        // Last document in the chain; the activity closes after reporting success.
                        LoadingDialog.getInstance(this).dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
            }
        }


        // The same value is returned for every message, whether handled, ignored or failed.
        return 0;
    }

}
