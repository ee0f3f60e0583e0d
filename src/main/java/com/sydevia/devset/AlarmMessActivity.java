/*
 * Asks the alarm server for this device's alarms over SEARCH_DAYS days ending today, then waits
 * for reply 6003 in OnFunSDKResult. Reply 6003 holds a count of JSON entries in ex.pData; each one
 * that parses joins the group of its start day. Groups are kept in the order their days first
 * appear. For each group's first entry, a 160x90 thumbnail is fetched when its cached file is
 * missing, and a successful 6004 just redraws the rows. Tapping a row puts a copy of that day's
 * alarms in DataCenter for the next screen to read.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.adapter.AlarmMessAdapter;
import com.sydevia.entity.AlarmGroup;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.AlarmRingManager;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Alarm messages of the current device over the last SEARCH_DAYS days, one row per day with the
 * picture of its latest alarm. A day opens its messages: a door bell's with their recordings
 * (MessageNotificationActivity), other devices' as a picture list (AlarmPicActivity).
 */
public class AlarmMessActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The span is counted in calendar days, including today.
     */
    public static final int SEARCH_DAYS = 30;
    /** "No alarm record" of the alarm server. */
    private static final int NO_RECORD = -222400;

    private String mDevId;
    private int mDevType;
    /**
     * The adapter holds this same list, so results clear and refill it and then notify the adapter
     * instead of replacing it.
     */
    private final List<AlarmGroup> mGroups = new ArrayList<AlarmGroup>();
    private AlarmMessAdapter mAdapter;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_mess);
        // Stops any alarm ring that is playing when the screen opens.
        AlarmRingManager.getInstance(this).stopPlay();
        // A push carries the serial in "sn_val", and it must become the current device before
        // GetCurDevId reads it below.
        if (getIntent().getBooleanExtra("push_notice", false)) {
            DataCenter.Instance().strOptDevID = getIntent().getStringExtra("sn_val");
        }
        mDevId = GetCurDevId();
        // The intent's devType wins; otherwise DataCenter's stored type is used.
        mDevType = getIntent().getIntExtra("devType", DataCenter.Instance().getDeviceType(mDevId));
        ((XTitleBar) findViewById(R.id.alarm_mess_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.alarm_mess_list);
        mAdapter = new AlarmMessAdapter(this, mGroups);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        // The search runs last, so the adapter and list exist before any reply arrives.
        search();
    }

    private void search() {
        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        G.SetValue(req.st_00_Uuid, mDevId);
        Calendar c = Calendar.getInstance();
        // The end time is set before c is moved back. With 30 days, c moves back 29 days, so the
        // range runs from that day at 00:00:00 to today at 23:59:59.
        setTime(req.st_03_EndTime, c, 23, 59, 59);
        c.add(Calendar.DAY_OF_MONTH, 1 - SEARCH_DAYS);
        setTime(req.st_02_StarTime, c, 0, 0, 0);
        req.st_04_Channel = 0;
        req.st_06_Number = 0;
        // Dismissed when reply 6003 arrives, on success or failure.
        getLoadingDlg().show();
        MpsClient.SearchAlarmInfo(GetId(), G.ObjToBytes(req), 0);
    }

    private static void setTime(SDK_SYSTEM_TIME t, Calendar c, int hour, int minute, int second) {
        t.st_0_year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, while the request's month field is given 1 to 12 here.
        t.st_1_month = c.get(Calendar.MONTH) + 1;
        t.st_2_day = c.get(Calendar.DAY_OF_MONTH);
        t.st_4_hour = hour;
        t.st_5_minute = minute;
        t.st_6_second = second;
    }

    private static String thumbPath(AlarmInfo info) {
        // Thumbnails are cached by alarm id, so a file already present skips the download below.
        return MyApplication.PATH_PUSH_PHOTO + "/" + info.getId() + ".jpg";
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 6003:
                getLoadingDlg().dismiss();
                mGroups.clear();
                // A non-negative arg1 means the search succeeded, and ex.arg3 holds the number of
                // entries.
                if (msg.arg1 >= 0) {
                    // next is passed as a one-element array, and its value after each read becomes
                    // the start offset of the next read.
                    int[] next = {0};
                    int start = 0;
                    for (int i = 0; i < ex.arg3; i++) {
                        String json = G.ArrayToString(ex.pData, start, next);
                        start = next[0];
                        AlarmInfo info = new AlarmInfo();
                        // Entries that fail to parse or whose start time is shorter than ten
                        // characters are dropped, since addToGroup keys days on its first ten
                        // characters.
                        if (info.onParse(json) && info.getStartTime() != null && info.getStartTime().length() >= 10) {
                            addToGroup(info);
                        }
                    }
                    for (AlarmGroup group : mGroups) {
                        // Every group holds at least one entry, because addToGroup creates each
                        // group with one.
                        AlarmInfo first = group.getInfoList().get(0);
                        if (!new File(thumbPath(first)).exists()) {
                            MpsClient.DownloadAlarmImage(GetId(), mDevId, thumbPath(first), first.getOriginJson(), 160, 90, 0);
                        }
                    }
                } else if (msg.arg1 != NO_RECORD) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                }
                // The empty view shows after an error as well as after an empty result.
                SetViewVisibility(R.id.alarm_mess_empty, mGroups.isEmpty() ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
                break;
            case 6004:
                if (msg.arg1 >= 0) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        return 0;
    }

    private void addToGroup(AlarmInfo info) {
        // The list of groups is searched linearly, and alarms of one day keep their arrival order.
        String day = info.getStartTime().substring(0, 10);
        for (AlarmGroup group : mGroups) {
            if (group.getDate().equals(day)) {
                group.getInfoList().add(info);
                return;
            }
        }
        AlarmGroup group = new AlarmGroup(day);
        group.getInfoList().add(info);
        mGroups.add(group);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A copy is handed over, so the next screen's list is separate from this adapter's group.
        DataCenter.Instance().setAlarmInfos(new ArrayList<AlarmInfo>(mGroups.get(position).getInfoList()));
        Intent it;
        // The device type chooses the next screen, and only the door bell screen also gets the
        // serial as "SN".
        if (Define.isIDR(mDevType)) {
            it = new Intent(this, MessageNotificationActivity.class);
            it.putExtra("SN", mDevId);
        } else {
            it = new Intent(this, AlarmPicActivity.class);
        }
        startActivity(it);
    }

    @Override
    public void OnClicked(int id) {
    }
}
