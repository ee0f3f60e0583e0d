/*
 * Edits a single call reservation, either creating a new one or changing an existing one. The
 * caller passes the device id, the mode and the full current list, plus the position when
 * modifying. In modify mode handleIntent takes the item from that list; in add mode it builds an
 * item with default values. Rows open a name dialog, a time fragment, a mode fragment and a repeat
 * dialog. Each edit writes into data, refreshes its row and sets hasModified. The fragments report
 * back through onUpdateTimes and onUpdateModes. Saving first rejects a time that matches another
 * entry to the minute, wakes IDR devices when needed, then adds or modifies through CallRepository
 * and finishes on success.
 */
package com.sydevia.devset.IDR.reservation;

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
import com.sydevia.dialog.SingleSelectionDlg;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 描述：来电预约的修改
 */
public class CallSetActivity extends IDRBaseActivity implements OnCallReservationListener,
        PwdErrorManager.OnRepeatSendMsgListener {

    // intent extra string
    public static String KEY_DATA = "data";
    public static String KEY_TYPE = "type";
    public static String KEY_POS = "pos";
    public static final int TYPE_ADD = 0;
    public static final int TYPE_MODIFY = 1;
    private String devId;
    private int type;
    private int posInOriginDatas; // 点进设置的预约在origainDatas集合中的position

    private CallModeFragment callModeFragment;
    private CallTimeFragment callTimeFragment;

    /**
     * Marked nullable, but handleIntent assigns it on both paths before initView reads it.
     */
    @Nullable
    private ReserveWakeUp.Parameter data;
    /**
     * The full list from the intent. It is used to pick an unused default name and to reject
     * duplicate times; in modify mode data is an element of it.
     */
    private List<ReserveWakeUp.Parameter> origainDatas;
    private ListSelectItem lsiName;
    private ListSelectItem lsiTime;
    private ListSelectItem lsiMode;
    private ListSelectItem lisRepeat;
    private boolean hasModified; // 是否修改过数据
    private SingleSelectionDlg singleSelectionDlg;
    private ModifyNameDlg mModifyDlg;
    private CallRepository repository;

    public CallSetActivity() {
    }

    /**
     * @param type        区分是新增还是修改
     * @param datas       必传项，已有的来电预约集合
     */
    public static void actionStart(Activity act, String devId, int type, @NonNull ArrayList<ReserveWakeUp.Parameter> datas,
                                   int posInDatas) {
        Intent intent = new Intent(act, CallSetActivity.class);
        // The device id uses the literal key "devId" rather than a constant, and handleIntent
        // reads the same literal.
        intent.putExtra("devId", devId);
        intent.putExtra(KEY_TYPE, type);
        intent.putParcelableArrayListExtra(KEY_DATA, datas);
        intent.putExtra(KEY_POS, posInDatas);
        act.startActivity(intent);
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
            Log.e("ccy", "不建议通过DataCenter.Instance().strOptDevID来获取当前设备序列号");
        }
        // Type and list are required. KEY_POS is not checked, but in modify mode the -1 default
        // would make the list lookup throw.
        if (!getIntent().hasExtra(KEY_TYPE) || !getIntent().hasExtra(KEY_DATA)) {
            throw new RuntimeException("请传入门铃来电预约编辑类型和已有的来电预约集合");
        }
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_ADD);
        origainDatas = getIntent().getParcelableArrayListExtra(KEY_DATA);
        if (type == TYPE_MODIFY) {
            posInOriginDatas = getIntent().getIntExtra(KEY_POS, -1);
            data = origainDatas.get(posInOriginDatas);
        } else {
            data = new ReserveWakeUp.Parameter();
            data.Name = generateCallName();
            // The new item's ID is the current time as a 14-digit number down to the second.
            data.ID = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            data.PushMsg = true;
            data.SnapEnable = false;
            data.RecordEnable = false;
            // Seconds are fixed to ":00". Everywhere else the last three characters are cut off to
            // show and compare times to the minute.
            data.DateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.CHINA).format(new Date());
        }
    }

    /**
     * Advances i whenever an entry equals the current candidate, then scans the list again from
     * the start. For example, Name1 then Name2 yields Name3.
     */
    private String generateCallName() {
        String baseName = FunSDK.TS("Call_Reservation");
        int i = 1;
        for (int j = 0; j < origainDatas.size(); j++) {
            if (origainDatas.get(j).Name.equals(baseName + i)) {
                i++;
                // Setting j to -1 makes the loop's j++ restart at index 0, so names in any order
                // are found. For example, a list [Name2, Name1] first matches Name1 (i becomes 2),
                // then restarts and matches Name2 (i becomes 3).
                j = -1;
            }
        }
        return baseName + i;
    }

    protected void createWeakResult(boolean isSuccess) {

    }

    private void initView() {
        XTitleBar xTitleBar = (XTitleBar) findViewById(R.id.dev_set_title);
        xTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        xTitleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });

        // The title shows the name as it was on opening; a rename updates only the name row.
        xTitleBar.setTitleText(data.Name);

        lsiName = (ListSelectItem) findViewById(R.id.call_name);
        lsiTime = (ListSelectItem) findViewById(R.id.call_time);
        lsiMode = (ListSelectItem) findViewById(R.id.call_mode);
        lisRepeat = (ListSelectItem) findViewById(R.id.call_repeat);

        lsiName.setOnClickListener(this);
        lsiTime.setOnClickListener(this);
        lsiMode.setOnClickListener(this);
        lisRepeat.setOnClickListener(this);

        // Tapping a row's right icon performs a click on the row itself, so both routes reach the
        // same OnClicked handling.
        lsiName.setOnRightClick(rightClick);
        lsiTime.setOnRightClick(rightClick);
        lsiMode.setOnRightClick(rightClick);
        lisRepeat.setOnRightClick(rightClick);

        lsiName.setTitle(type == TYPE_ADD ? FunSDK.TS("Name") : FunSDK.TS("Rename"));
        lsiName.setRightText(data.Name);
        // Shows the time without its trailing ":00" seconds.
        lsiTime.setRightText(data.DateTime.substring(0, data.DateTime.length() - 3));
        lsiMode.setRightText(getMode());
        lisRepeat.setRightText(data.Loop ? FunSDK.TS("every_day") : FunSDK.TS("Only"));
    }

    private ListSelectItem.OnRightImageClickListener rightClick = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem item, View btn) {
            item.performClick();
        }
    };

    /**
     * Joins the labels of the enabled options with "/" in a fixed order: bell, capture, push,
     * record. For example, capture and push on with bell and record off gives
     * "Capture/Alarm_message_push" in translated text. The result is empty when none are enabled.
     */
    private String getMode() {
        StringBuffer modeSb = new StringBuffer();
        if (data.DoorBellEnable) {
            modeSb.append(FunSDK.TS("Bell"));
        }
        if (data.SnapEnable) {
            if (modeSb.length() > 0) {
                modeSb.append("/");
            }
            modeSb.append(FunSDK.TS("Capture"));
        }
        if (data.PushMsg) {
            if (modeSb.length() > 0) {
                modeSb.append("/");
            }
            modeSb.append(FunSDK.TS("Alarm_message_push"));
        }
        if (data.RecordEnable) {
            if (modeSb.length() > 0) {
                modeSb.append("/");
            }
            modeSb.append(FunSDK.TS("Records"));
        }
        return modeSb.toString();
    }

    /**
     * Same labels as getMode, but it first writes the four flags into data, so the row text and
     * the saved item stay in step.
     */
    private String setMode(boolean isBellOpen, boolean isCaputreOpen, boolean isPushMsgOpen, boolean isRecordOpen) {
        StringBuffer modeSb = new StringBuffer();
        data.DoorBellEnable = isBellOpen;
        data.SnapEnable = isCaputreOpen;
        data.PushMsg = isPushMsgOpen;
        data.RecordEnable = isRecordOpen;
        if (isBellOpen) {
            modeSb.append(FunSDK.TS("Bell"));
        }
        if (isCaputreOpen) {
            if (modeSb.length() > 0) {
                modeSb.append("/");
            }
            modeSb.append(FunSDK.TS("Capture"));
        }
        if (isPushMsgOpen) {
            if (modeSb.length() > 0) {
                modeSb.append("/");
            }
            modeSb.append(FunSDK.TS("Alarm_message_push"));
        }
        if (isRecordOpen) {
            if (modeSb.length() > 0) {
                modeSb.append("/");
            }
            modeSb.append(FunSDK.TS("Records"));
        }
        return modeSb.toString();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // Recovers the restored fragments by the tags used in OnClicked, so later clicks reuse
            // them instead of creating duplicates.
            callModeFragment = (CallModeFragment) fragmentManager.findFragmentByTag("CallModeFragment");
            callTimeFragment = (CallTimeFragment) fragmentManager.findFragmentByTag("CallTimeFragment");
        }
        // If a restored fragment is showing, the whole back stack is popped and the activity comes
        // back on its main list.
        if (fragmentManager.findFragmentById(R.id.fragment_container) != null) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Also called from onSendMsg, so a resend repeats the whole sequence of validation, wake-up
     * and save. The repository is created on the first save.
     */
    private void saveConfig() {
        if (checkDataLegal()) {
            if (repository == null) {
                repository = new CallRepository();
            }
            getLoadingDlg().show();
            // IDR devices must be woken first, and the save runs only inside the wake-up success
            // callback. On failure the loading dialog is closed and a toast is shown.
            if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
                repository.idrWakeUp(devId, new SimpleCallback<Object>() {
                    @Override
                    public void onSuccess(@Nullable Object gd) {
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
     * Only reached after saveConfig has created the repository. SimpleCallback closes the dialog
     * and finishes the activity on success.
     */
    private void realSaveConfig() {
        if (type == TYPE_ADD) {
            repository.addCall(devId, data, new SimpleCallback<Object>());
        } else if (type == TYPE_MODIFY) {
            repository.modifyCall(devId, data, new SimpleCallback<Object>());
        }
    }

    private boolean checkDataLegal() {
        // Compares times to the minute. For example, "... 08:30:00" against another entry "...
        // 08:30:00" is rejected, while names may repeat freely.
        String newDataTime = data.DateTime.substring(0, data.DateTime.length() - 3);
        for (int i = 0; i < origainDatas.size(); i++) {
            // In modify mode the edited item's own slot is skipped, so keeping its time unchanged
            // is not a clash.
            if (type == TYPE_MODIFY && i == posInOriginDatas) {
                continue;
            }
            String originDataTime = origainDatas.get(i).DateTime.substring(0, origainDatas.get(i)
                    .DateTime.length() - 3);
            if (newDataTime.equals(originDataTime)) {
                Toast.makeText(this, FunSDK.TS("Already_Has_The_Same_Call_Time"),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The discard prompt appears only on the main list with unsaved edits. While a fragment is
        // showing, super pops it instead. Confirming finishes without saving.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null && hasModified) {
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
    public void OnClicked(int id) {
        switch (id) {
            case R.id.call_name:
                mModifyDlg = new ModifyNameDlg(this, data.Name, FunSDK.TS("general_modify") + FunSDK.TS("Name"));
                mModifyDlg.setDevNameListener(new ModifyNameDlg.OnSetDevNameListener() {
                    @Override
                    public void onSetDevName(String name) {
                        // An empty name is ignored and does not mark the item as modified.
                        if (!TextUtils.isEmpty(name)) {
                            hasModified = true;
                            // The name stored and shown is the result of StringUtils.getWholeText
                            // with limit 30, not the raw input.
                            String newName = StringUtils.getWholeText(name, 30);
                            data.Name = newName;
                            lsiName.setRightText(newName);
                        }
                    }
                });
                mModifyDlg.show();
                break;
            case R.id.call_time:
                if (callTimeFragment == null) {
                    callTimeFragment = CallTimeFragment.newInstances();
                }
                // The fragment replaces the container content and is added to the back stack, so
                // Back returns to the list.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out,
                        R.anim.quick_right_in, R.anim.quick_right_out).addToBackStack(null)
                        .replace(R.id.fragment_container, callTimeFragment, "CallTimeFragment").commit();
                // The fragment is loaded with the current time; edits come back through
                // onUpdateTimes.
                callTimeFragment.updateTime(TimeUtil.timeStr2array(data.DateTime));
                break;
            case R.id.call_mode:
                if (callModeFragment == null) {
                    callModeFragment = CallModeFragment.newInstance();
                }
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out,
                        R.anim.quick_right_in, R.anim.quick_right_out).addToBackStack(null)
                        .replace(R.id.fragment_container, callModeFragment, "CallModeFragment").commit();
                // Loads the four switches from data; changes come back through onUpdateModes.
                callModeFragment.updateBellSwitch(data.DoorBellEnable);
                callModeFragment.updateCaptureSwitch(data.SnapEnable);
                callModeFragment.updatePushMsgSwitch(data.PushMsg);
                callModeFragment.updateRecordSwitch(data.RecordEnable);
                break;
            case R.id.call_repeat:
                // The dialog and its listener are created once and reused on later clicks.
                if (singleSelectionDlg == null) {
                    singleSelectionDlg = new SingleSelectionDlg();
                    singleSelectionDlg.setOnSingleSelectionListener(new SingleSelectionDlg.OnSingleSelectionListener() {
                        @Override
                        public void onOptionSelected(String option) {
                            hasModified = true;
                            // Loop is true only when the chosen option matches the translated
                            // "every_day" text; any other option turns repetition off.
                            data.Loop =
                                    StringUtils.contrast(option, FunSDK.TS("every_day"));
                            lisRepeat.setRightText(option);
                        }
                    });
                }
                singleSelectionDlg.setCurSelectedOption(data.Loop ? FunSDK.TS("every_day") : FunSDK.TS("Only"));
                singleSelectionDlg.show(getSupportFragmentManager(), "SingleSelection");
                break;
        }
    }

    /**
     * The activity ignores SDK results itself; save results reach it through SimpleCallback via
     * the repository.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onUpdateTimes(int[] times) {
        hasModified = true;
        // Stores the fragment's time as a string, then shows it without the last three characters,
        // as elsewhere.
        data.DateTime = TimeUtil.timeArray2str(true, times);
        lsiTime.setRightText(data.DateTime.substring(0, data.DateTime.length() - 3));
    }

    @Override
    public void onUpdateModes(boolean isBellOpen, boolean isCaputreOpen, boolean isPushMsgOpen,
                              boolean isRecordOpen) {
        hasModified = true;
        String mode = setMode(isBellOpen, isCaputreOpen, isPushMsgOpen, isRecordOpen);
        lsiMode.setRightText(mode);
    }

    /**
     * A resend request from PwdErrorManager runs the save again.
     */
    @Override
    public void onSendMsg(int msgId) {
        saveConfig();
    }

    /**
     * Shared result handler for add and modify. Success closes the loading dialog, shows a toast
     * and finishes. On failure, SDK errors go to ErrorManager when both msg and ex exist.
     * Otherwise a non-empty extraStr is shown as a toast, and if there is none only the dialog is
     * closed.
     */
    private class SimpleCallback<T> implements IDRCallback<T> {

        @Override
        public void onSuccess(@Nullable T gd) {
            getLoadingDlg().dismiss();
            Toast.makeText(CallSetActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
            getLoadingDlg().dismiss();
            if (msg != null && ex != null) {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallSetActivity.this);
            } else if (!TextUtils.isEmpty(extraStr)) {
                Toast.makeText(CallSetActivity.this, extraStr, Toast.LENGTH_LONG).show();
            }
        }
    }
}
