/*
 * Edits one scheduled wake-up reservation (a ReserveWakeUp.Parameter) for a device. The entry is
 * either new or an existing one picked by position from the list passed in the intent.
 * handleIntent fills the shared data object and initView shows its name, time and modes. The name
 * dialog, CallTimeFragment and CallModeFragment write edits back into that object and set
 * hasModified. Saving runs checkDataLegal, wakes IDR-type devices first, then asks CallRepository
 * to add or modify; SimpleCallback closes the loading dialog and finishes on success, and back
 * presses ask for confirmation while unsaved edits exist.
 */
package com.sydevia.devset.doorlock.notice.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.ReserveWakeUp;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.IDRBaseActivity;
import com.sydevia.devset.doorlock.TimeUtil;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallSetActivity extends IDRBaseActivity implements OnCallReservationListener, PwdErrorManager.OnRepeatSendMsgListener {
    public static String KEY_DATA = "data";
    public static String KEY_TYPE = "type";
    public static String KEY_POS = "pos";
    public static final int TYPE_ADD = 0;
    public static final int TYPE_MODIFY = 1;

    private ListSelectItem lsiName;
    private ListSelectItem lsiTime;
    private ListSelectItem lsiMode;
    private CallModeFragment callModeFragment;
    private CallTimeFragment callTimeFragment;
    private ModifyNameDlg mModifyDlg;
    private CallRepository repository;

    private String devId;  //门铃序列号
    private int type;   //修改还是添加
    private List<ReserveWakeUp.Parameter> origainDatas;  //添加或修改时原有的集合
    private int posInOriginDatas;  //修改时的原有集合的位置
    /**
     * Non-null once handleIntent has run. In modify mode it is the very element of origainDatas at
     * posInOriginDatas, so edits change that list entry; in add mode it is a new entry that is not
     * in the list.
     */
    @Nullable
    private ReserveWakeUp.Parameter data;
    private boolean hasModified;   //数据是否被更改

    /**
     * The data list is the full existing set, used both for the duplicate-time check and for
     * numbering default names; pos is read only when type is TYPE_MODIFY.
     */
    public static void actionStart(Activity from, String devId, int type, @NonNull ArrayList<ReserveWakeUp.Parameter> data, int pos) {
        Intent i = new Intent(from, CallSetActivity.class);
        i.putExtra("devId", devId);
        i.putExtra(KEY_TYPE, type);
        i.putParcelableArrayListExtra(KEY_DATA, data);
        i.putExtra(KEY_POS, pos);
        from.startActivity(i);
    }

    @Override
    protected void initActivity() {
        setContentView(R.layout.idr_call_set_act);

        handleIntent();
        initView();
    }

    private void handleIntent() {
        devId = getIntent().getStringExtra("devId");
        if (devId == null) {
            devId = DataCenter.Instance().strOptDevID;
            Log.e("CallSetActivity", "不建议通过DataCenter.Instance().strOptDevID来获取当前设备序列号");
        }

        // Both extras are required, so the activity fails on start instead of editing without the
        // existing list.
        if (!getIntent().hasExtra(KEY_TYPE) || !getIntent().hasExtra(KEY_DATA)) {
            throw new RuntimeException("请传入门铃来电预约编辑类型和已有的来电预约集合");
        }
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_ADD);
        origainDatas = getIntent().getParcelableArrayListExtra(KEY_DATA);
        if (type == TYPE_MODIFY) {
            // A modify intent must carry a position inside the list, because the -1 default would
            // make get throw.
            posInOriginDatas = getIntent().getIntExtra(KEY_POS, -1);
            data = origainDatas.get(posInOriginDatas);
        } else {
            // A new entry gets a numbered default name, an ID built from the current time to the
            // second, push on, snapshot and recording off, and the current minute with seconds
            // fixed at 00.
            data = new ReserveWakeUp.Parameter();
            data.Name = generateCallName();
            data.ID = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            data.PushMsg = true;
            data.SnapEnable = false;
            data.RecordEnable = false;
            data.DateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.CHINA).format(new Date());
        }
    }

    /**
     * Each match advances the count and scans the list again from the start, so existing base2,
     * base1 gives base3. Every existing Name must be non-null.
     */
    private String generateCallName() {
        String base = FunSDK.TS("Call_Reservation");
        String finalNum;
        int count = 1;
        for (int i = 0; i < origainDatas.size(); i++) {
            if (origainDatas.get(i).Name.equals(base + count)) {
                count++;
                i = -1;
            }
        }
        finalNum = base + count;
        return finalNum;
    }

    @Override
    protected void createWeakResult(boolean success) {
    }

    private void initView() {
        XTitleBar titleBar = (XTitleBar) findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });
        titleBar.setTitleText(data.Name);

        lsiName = (ListSelectItem) findViewById(R.id.call_name);
        lsiTime = (ListSelectItem) findViewById(R.id.call_time);
        lsiMode = (ListSelectItem) findViewById(R.id.call_mode);
        lsiName.setOnClickListener(this);
        lsiTime.setOnClickListener(this);
        lsiMode.setOnClickListener(this);
        lsiName.setOnRightClick(rightClick);
        lsiTime.setOnRightClick(rightClick);
        lsiMode.setOnRightClick(rightClick);

        lsiName.setTitle(type == TYPE_ADD ? FunSDK.TS("Name") : FunSDK.TS("Rename"));
        lsiName.setRightText(data.Name);
        // For the yyyy-MM-dd HH:mm:00 form set above, cutting the last three characters drops the
        // seconds, so the row shows yyyy-MM-dd HH:mm.
        lsiTime.setRightText(data.DateTime.substring(0, data.DateTime.length() - 3));
        lsiMode.setRightText(getMode());
    }

    /**
     * Forwards taps on a row's right-hand image to the row itself, so both reach the same click
     * handling.
     */
    private ListSelectItem.OnRightImageClickListener rightClick = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem view, View ivRight) {
            view.performClick();
        }
    };


    /**
     * Joins the enabled labels with "/" in a fixed order: bell, capture, push, record. For
     * example, bell and push on gives Bell/Alarm_message_push in translated text; all off gives an
     * empty string.
     */
    private String getMode() {
        StringBuffer modeSb = new StringBuffer();

        if (data.DoorBellEnable) {
            modeSb.append(FunSDK.TS("Bell"));
        }
        if (data.SnapEnable) {
            if (modeSb.length() > 0) modeSb.append("/");
            modeSb.append(FunSDK.TS("Capture"));
        }
        if (data.PushMsg) {
            if (modeSb.length() > 0) modeSb.append("/");
            modeSb.append(FunSDK.TS("Alarm_message_push"));
        }
        if (data.RecordEnable) {
            if (modeSb.length() > 0) modeSb.append("/");
            modeSb.append(FunSDK.TS("Records"));
        }

        return modeSb.toString();
    }

    /**
     * Writes the four flags into data first and then builds the same label as getMode, so the row
     * text and the saved entry stay in step.
     */
    private String setMode(boolean bell, boolean capture, boolean push, boolean record) {
        StringBuffer modeSb = new StringBuffer();
        data.DoorBellEnable = bell;
        data.SnapEnable = capture;
        data.PushMsg = push;
        data.RecordEnable = record;

        if (bell) {
            modeSb.append(FunSDK.TS("Bell"));
        }
        if (capture) {
            if (modeSb.length() > 0) modeSb.append("/");
            modeSb.append(FunSDK.TS("Capture"));
        }
        if (push) {
            if (modeSb.length() > 0) modeSb.append("/");
            modeSb.append(FunSDK.TS("Alarm_message_push"));
        }
        if (record) {
            if (modeSb.length() > 0) modeSb.append("/");
            modeSb.append(FunSDK.TS("Records"));
        }

        return modeSb.toString();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After recreation, the fragment fields are rebound by their tags. Any sub page still in
        // the container is then popped, so the activity reopens on its own list rather than on a
        // time or mode page.
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState != null) {
            callModeFragment = (CallModeFragment) fm.findFragmentByTag("CallModeFragment");
            callTimeFragment = (CallTimeFragment) fm.findFragmentByTag("CallTimeFragment");
        }

        if (fm.findFragmentById(R.id.fragment_container) != null) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The loading dialog shown here is dismissed only in the callbacks: the wake failure handler
     * or SimpleCallback.
     */
    private void saveConfig() {
        if (checkDataLegal()) {
            if (repository == null) {
                repository = new CallRepository();
            }
            getLoadingDlg().show();

            // Devices whose type is IDR are woken first, and the save runs only after the wake
            // succeeds. Other devices are saved straight away.
            if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
                repository.idrWakeUp(devId, new SimpleCallback<Object>() {

                    @Override
                    public void onSuccess(@Nullable Object o) {
                        realSaveConfig();
                    }

                    @Override
                    public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                        getLoadingDlg().dismiss();
                        Toast.makeText(CallSetActivity.this, FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                realSaveConfig();
            }
        }
    }

    /**
     * Relies on saveConfig having created repository, so it must not run before saveConfig. A type
     * other than add or modify sends nothing.
     */
    private void realSaveConfig() {
        if (type == TYPE_ADD) {
            repository.addCall(devId, data, new SimpleCallback<>());

        } else if (type == TYPE_MODIFY) {
            repository.modifyCall(devId, data, new SimpleCallback<>());
        }
    }

    /**
     * 检查数据是否合法
     */
    private boolean checkDataLegal() {
        //检查新增的来电预约是否和原有的相同
        String newDataTime = data.DateTime.substring(0, data.DateTime.length() - 3);
        // Times are compared to the minute, so entries that differ only in seconds count as the
        // same. In modify mode the entry's own position is skipped so it does not match itself.
        for (int i = 0; i < origainDatas.size(); i++) {
            if (type == TYPE_MODIFY && i == posInOriginDatas) {
                continue;
            }
            String originDataTime = origainDatas.get(i).DateTime.substring(0, origainDatas.get(i).DateTime.length() - 3);
            if (newDataTime.equals(originDataTime)) {
                Toast.makeText(CallSetActivity.this, FunSDK.TS("Already_Has_The_Same_Call_Time"), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The prompt appears only on the main list with unsaved edits; confirming discards them by
        // finishing. With a sub page open, super pops that page instead.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null && hasModified) {
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"),
                    new View.OnClickListener() {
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
    public void OnClicked(int viewId) {
        switch (viewId) {
            case R.id.call_name:
                mModifyDlg = new ModifyNameDlg(this, data.Name,
                        FunSDK.TS("general_modify") + FunSDK.TS("Name"));
                mModifyDlg.setDevNameListener(new ModifyNameDlg.OnSetDevNameListener() {
                    @Override
                    public void onSetDevName(String sName) {
                        // Empty input leaves the name and hasModified unchanged.
                        if (TextUtils.isEmpty(sName))
                            return;
                        hasModified = true;
                        String name = StringUtils.getWholeText(sName, 30);
                        data.Name = name;
                        lsiName.setRightText(name);
                    }
                });
                mModifyDlg.show();
                break;
            case R.id.call_time:
                if (callTimeFragment == null) {
                    callTimeFragment = CallTimeFragment.newInstances();
                }
                // commit only queues the transaction, so updateTime below runs before the
                // fragment's views exist. The fragment keeps the array and draws it in onStart.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out,
                                R.anim.quick_right_in, R.anim.quick_right_out)
                        .addToBackStack(null)
                        .replace(R.id.fragment_container, callTimeFragment, "CallTimeFragment").commit();
                callTimeFragment.updateTime(TimeUtil.timeStr2array(data.DateTime));
                break;
            case R.id.call_mode:
                if (callModeFragment == null) {
                    callModeFragment = CallModeFragment.newInstance();
                }
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out,
                                R.anim.quick_right_in, R.anim.quick_right_out)
                        .addToBackStack(null)
                        .replace(R.id.fragment_container, callModeFragment, "CallModeFragment").commit();
                // As with the time page, these run right after commit, before the queued
                // transaction attaches the fragment.
                callModeFragment.updateBellSwitch(data.DoorBellEnable);
                callModeFragment.updateCaptureSwitch(data.SnapEnable);
                callModeFragment.updatePushMsgSwitch(data.PushMsg);
                callModeFragment.updateRecordSwitch(data.RecordEnable);
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onUpdateTimes(int[] times) {
        hasModified = true;
        // times is the array CallTimeFragment edits in place. It is turned back into DateTime so
        // that checkDataLegal and saving see the new value.
        data.DateTime = TimeUtil.timeArray2str(true, times);
        lsiTime.setRightText(data.DateTime.substring(0, data.DateTime.length() - 3));
    }

    @Override
    public void onUpdateModes(boolean bell, boolean capture, boolean push, boolean record) {
        hasModified = true;
        String mode = setMode(bell, capture, push, record);
        lsiMode.setRightText(mode);
    }

    @Override
    public void onSendMsg(int msgId) {
        // A retry reruns the whole save, including the duplicate check and the device wake-up.
        saveConfig();
    }

    /**
     * Shared end of each add or modify request. Success dismisses the loading dialog, shows a
     * toast and closes the activity; failure dismisses and reports but leaves the editor open for
     * another try.
     */
    private class SimpleCallback<T> implements IDRCallback<T> {

        @Override
        public void onSuccess(@Nullable T data) {
            getLoadingDlg().dismiss();
            Toast.makeText(CallSetActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
            getLoadingDlg().dismiss();
            // Full SDK error details go through ErrorManager, otherwise any extra text is toasted.
            // With neither, only the dialog closes.
            if (msg != null && ex != null) {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallSetActivity.this);

            } else if (!TextUtils.isEmpty(extraStr)) {
                Toast.makeText(CallSetActivity.this, extraStr, Toast.LENGTH_LONG).show();
            }
        }

    }
}
