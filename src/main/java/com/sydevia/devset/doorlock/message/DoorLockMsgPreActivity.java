/*
 * Entry screen for one door lock's messages, offering rows for the notify list, the alarm list and
 * the device alarm messages, plus a title action that clears messages. actionStart passes the
 * device, lock and flag as extras. The rows are told apart by view id in OnClicked, which opens
 * DoorLockMsgActivity with the matching type or AlarmMessActivity. Clearing sends a delete through
 * MpsClient, and its reply comes back to OnFunSDKResult, which closes the wait indicator and
 * reports success or failure.
 */
package com.sydevia.devset.doorlock.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.dialog.XMPromptDlg;

public class DoorLockMsgPreActivity extends BaseActivity {

    private String devId;
    private String doorlockId;
    private int devType;
    private boolean isShowMotion;
    private RelativeLayout rlNotify;
    private RelativeLayout rlAlarm;
    private RelativeLayout rlDevMsg;

    public static void actionStart(Context context, String devId, String doorlockId, int devType, boolean isShowMotion) {

        Intent it = new Intent(context, DoorLockMsgPreActivity.class);
        it.putExtra("sn_val", devId);
        it.putExtra("subSn", doorlockId);
        it.putExtra("devType", devType);
        it.putExtra("isShowMotion", isShowMotion);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.doorlock_pre_msg_act);
        // handleIntent must run first because initView uses isShowMotion to show or hide the
        // device-message row.
        handleIntent();
        initView();
    }

    private void initView() {
        XTitleBar title = findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                finish();
            }
        });
        title.setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The delete request is sent only from the listener passed here; the other button
                // gets no listener.
                XMPromptDlg.onShow(DoorLockMsgPreActivity.this, FunSDK.TS("clear_alarm_mess_tip"), FunSDK.TS("click_later"),
                        FunSDK.TS("continue_clear"), null, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The delete targets GetCurDevId() rather than the devId extra,
                                // and the wait indicator shown here is dismissed when the 6012
                                // reply arrives.
                                MpsClient.Delete(GetId(), GetCurDevId(), "", 0);
                                APP.ShowWait();
                            }
                        });
            }
        });

        rlNotify = findViewById(R.id.dl_notify);
        rlAlarm = findViewById(R.id.dl_alarm);
        rlDevMsg = findViewById(R.id.dl_dev_mess);
        rlNotify.setOnClickListener(this);
        rlAlarm.setOnClickListener(this);
        rlDevMsg.setOnClickListener(this);

        // The device-message row is hidden unless the caller passed isShowMotion as true.
        rlDevMsg.setVisibility(isShowMotion ? View.VISIBLE : View.GONE);
    }

    private void handleIntent() {
        devId = getIntent().getStringExtra("sn_val");
        doorlockId = getIntent().getStringExtra("subSn");
        devType = getIntent().getIntExtra("devType", 0);
        isShowMotion = getIntent().getBooleanExtra("isShowMotion", false);

        if (devId == null) {
            finish();
        }
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.dl_notify:
                // fromPush is false because the list is opened from this screen, not from a
                // notification.
                DoorLockMsgActivity.actionStart(this, devId, doorlockId, devType, false, DoorLockMsgActivity.TYPE_NOTIFY);
                break;
            case R.id.dl_alarm:
                DoorLockMsgActivity.actionStart(this, devId, doorlockId, devType, false, DoorLockMsgActivity.TYPE_ALARM);
                break;
            case R.id.dl_dev_mess:
                // Only devType is passed on; the device serial and lock id are not forwarded to
                // this screen.
                Intent i = new Intent(this, AlarmMessActivity.class);
                i.putExtra("devType", devType);
                startActivity(i);
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        switch (message.what) {
            // 6012 is the delete reply handled here, and a negative arg1 is reported as a failed
            // delete.
            case 6012:
                APP.DismissWait();
                if (message.arg1 < 0) {
                    Toast.makeText(this, FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, FunSDK.TS("Delete_S"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return 0;
    }
}
