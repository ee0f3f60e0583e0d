/*
 * Shows one day's door-lock messages for a device, filtered to either notification or alarm
 * events. actionStart packs the extras, and MyOnCreate reads them, builds the list and sends a
 * search covering today from 00:00:00 to 23:59:59 through MpsClient. The reply arrives
 * asynchronously in OnFunSDKResult. There each returned string is parsed into an AlarmInfo,
 * entries for this lock and message type are kept in the list shared with the adapter, and the
 * adapter is refreshed. Tapping a row opens either the open-count statistics screen or the alarm
 * picture viewer. The static helpers map a link-center message type to a title text and a
 * drawable.
 */
package com.sydevia.devset.doorlock.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.devset.doorlock.messagestatistics.DoorMsgStatisticsActivity;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.widget.MyListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DoorLockMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Device serial from the sn_val extra; it becomes the Uuid of the search request and is passed
     * on to the picture viewer.
     */
    private String devId;
    /**
     * Sub serial compared with each entry's link-center subSn, so only this lock's messages are
     * kept.
     */
    private String doorlockId;
    private int devType;
    private boolean fromPush;
    /**
     * Either TYPE_NOTIFY or TYPE_ALARM; it selects the title and which event names survive the
     * filter.
     */
    private int msgType;

    private MyListView list;
    /**
     * The adapter is built on this same list object, so results are cleared and refilled in place
     * before notifyDataSetChanged; assigning a new list here would leave the adapter showing the
     * old one.
     */
    private List<AlarmInfo> datas = new ArrayList<>();
    private DoorLockMsgAdapter adapter;

    public static final int TYPE_NOTIFY = 0;
    public static final int TYPE_ALARM = 1;

    /**
     * @param alarmType   {@link #TYPE_NOTIFY} or {@link #TYPE_ALARM}
     */
    public static void actionStart(Context context, String devId, String doorlockId, int devType, boolean fromPush, int alarmType) {
        // These extra keys must match the ones read back in handleIntent.
        Intent intent = new Intent(context, DoorLockMsgActivity.class);
        intent.putExtra("sn_val", devId);
        intent.putExtra("subSn", doorlockId);
        intent.putExtra("devType", devType);
        intent.putExtra("push_notice", fromPush);
        intent.putExtra("msgType", alarmType);
        context.startActivity(intent);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.doorlock_msg_act);

        // The order matters: initView needs msgType for the title, and initData's reply uses the
        // list and adapter that initView creates.
        handleIntent();
        initView();
        initData();
    }

    private void handleIntent() {

        devId = getIntent().getStringExtra("sn_val");
        doorlockId = getIntent().getStringExtra("subSn");
        devType = getIntent().getIntExtra("devType", 0);
        fromPush = getIntent().getBooleanExtra("push_notice", false);
        msgType = getIntent().getIntExtra("msgType", 0);

        // Without a device serial there is nothing to query, so the screen is closed.
        if (devId == null) {
            finish();
        }
    }

    private void initView() {

        XTitleBar title = findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                finish();
            }
        });
        title.setTitleText(msgType == TYPE_NOTIFY ? FunSDK.TS("Notice_Message_2") : FunSDK.TS("Exception_Message"));

        list = findViewById(R.id.dl_list);
        list.setEmptyView(findViewById(R.id.empty_iv));
        // Pulling down re-runs initData for the same day; load-more stays off and its callback
        // does nothing.
        list.setPullRefreshEnable(true);
        list.setPullLoadEnable(false);
        list.setXListViewListener(new MyListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new DoorLockMsgAdapter(datas);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    private void initData() {
        // The dialog is dismissed in OnFunSDKResult whatever the outcome.
        getLoadingDlg().show();
        XPMS_SEARCH_ALARMINFO_REQ info = new XPMS_SEARCH_ALARMINFO_REQ();
        G.SetValue(info.st_00_Uuid, devId);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        info.st_02_StarTime.st_0_year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January comes back as 0 and +1 makes it 1 for the
        // request.
        info.st_02_StarTime.st_1_month = cal.get(Calendar.MONTH) + 1;
        info.st_02_StarTime.st_2_day = cal.get(Calendar.DAY_OF_MONTH);
        // The start is midnight and the end is 23:59:59 of the same date, so only today's entries
        // are requested.
        info.st_02_StarTime.st_4_hour = 0;
        info.st_02_StarTime.st_5_minute = 0;
        info.st_02_StarTime.st_6_second = 0;
        info.st_03_EndTime.st_0_year = cal.get(Calendar.YEAR);
        info.st_03_EndTime.st_1_month = cal.get(Calendar.MONTH) + 1;
        info.st_03_EndTime.st_2_day = cal.get(Calendar.DAY_OF_MONTH);
        info.st_03_EndTime.st_4_hour = 23;
        info.st_03_EndTime.st_5_minute = 59;
        info.st_03_EndTime.st_6_second = 59;
        info.st_04_Channel = 0;
        info.st_06_Number = 0;

        // GetId() tells the SDK which receiver gets the reply, and that reply is handled in
        // OnFunSDKResult.
        MpsClient.SearchAlarmInfo(GetId(), G.ObjToBytes(info), 0); // 查询当天的报警信息
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent may name another lock or message type, so its extras and title are read
        // again before the query.
        setIntent(intent);
        handleIntent();
        initView();
        initData();
    }

    @Override
    public void OnClicked(int id) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is used directly as an index into the list.
        AlarmInfo info = datas.get(position);
        if (null != info) {
            AlarmInfo.LinkCenterExt linkCenterExt = info.getLinkCenterExt();
            //显示开门统计
            if (null != linkCenterExt && StringUtils.contrast(linkCenterExt.getMsgType(), "DoorLockOpenCount")) {
                Intent intent = new Intent(this, DoorMsgStatisticsActivity.class);
                // The open-count bean of the tapped entry is handed to the statistics screen as an
                // extra.
                intent.putExtra("doorLockOpenCountInfo", linkCenterExt.getDlOpenCountBean());
                startActivity(intent);
            } else {
                if (info.getPicSize() != 0 && info.getId() != null) {// 显示报警图片
                    Intent intent = new Intent(this, AlarmPicViewActivity.class);
                    // The viewer receives the expected local image path plus the whole current
                    // list, cast to Serializable.
                    intent.putExtra("path", getAlarmPath(info));
                    intent.putExtra("alarm", (Serializable) datas);
                    intent.putExtra("devId", devId);
                    intent.putExtra("devType", devType);
                    startActivity(intent);
                } else
                    Toast.makeText(this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the temp image name from the current device id, alarm id and start time; for example,
     * ids D and 7 with start time T give PATH_PHOTO_TEMP/D_7_T_1_alarm_temp.jpg.
     */
    String getAlarmPath(AlarmInfo info) {
        return MyApplication.PATH_PHOTO_TEMP + File.separator + GetCurDevId() + "_" + info.getId() + "_"
                + info.getStartTime() + "_" + 1 + "_alarm_temp.jpg";
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {

        // The loading dialog and the pull-refresh spinner are stopped at the top, so this happens
        // for errors as well as for results.
        getLoadingDlg().dismiss();
        if (list.isRefresh()) {
            list.stopRefresh();
        }
        // The code answers -222400 with the not-found toast, while every other negative result
        // goes to the shared error display.
        if (msg.arg1 == -222400) {
            Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
        } else if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
        } else {
            switch (msg.what) {
                // Only the 6003 reply is handled; the stale list is cleared first so that a
                // refresh replaces the rows rather than appending to them.
                case 6003: {
                    datas.clear();
                    // nNext is a one-element out-parameter: ArrayToString reads the string that
                    // begins at nStart and writes where the next one begins, so the loop walks the
                    // arg3 packed entries in order.
                    int[] nNext = new int[]{0};
                    int nStart = 0;
                    G.ToString(msgContent.pData);
                    for (int i = 0; i < msgContent.arg3; i++) {
                        String ret = G.ArrayToString(msgContent.pData, nStart, nNext);
                        nStart = nNext[0];
                        AlarmInfo info = new AlarmInfo();
                        // An entry that fails the first parse is read again with a leading brace
                        if (!info.onParse(ret) && !info.onParse("{" + ret)) {
                            continue;
                        }

                        // 只保留当前门锁（或门禁设备）的、与消息类型对应的事件
                        if (devType == 286326823
                                || (info.getLinkCenterExt() != null && StringUtils.contrast(info.getLinkCenterExt().getSubSn(), doorlockId))) {
                            // The notify list keeps DoorLockNotify and DoorLockCall events, and
                            // the alarm list keeps DoorLockAlarm events; any other event is
                            // dropped.
                            if (msgType == TYPE_NOTIFY && (StringUtils.contrast(info.getEvent(), "DoorLockNotify") || StringUtils.contrast(info.getEvent(), "DoorLockCall"))) {
                                datas.add(info);
                            } else if (msgType == TYPE_ALARM && StringUtils.contrast(info.getEvent(), "DoorLockAlarm")) {
                                datas.add(info);
                            }
                        }
                    }

                    // This checks the filtered list, so a successful reply whose entries all
                    // belong to other locks or types still shows the not-found toast.
                    if (datas.size() <= 0) {
                        Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
                    }

                    adapter.notifyDataSetChanged();
                    break;
                }

                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Card, FingerPrint and Passwd titles prefix the entry's own message text to the translated
     * text. The status types translate the key DL_ plus the type, so LowBattery looks up
     * DL_LowBattery. Any unlisted type gives an empty title.
     */
    public static String getTitleByInfo(AlarmInfo.LinkCenterExt linkCenterExt) {
        String s = "";
        switch (linkCenterExt.getMsgType()) {
            case "Card":
                s = (linkCenterExt.getMsg() + FunSDK.TS("Has_go_home"));
                break;
            case "FingerPrint":
                s = (linkCenterExt.getMsg() + FunSDK.TS("Has_go_home"));
                break;
            case "Passwd":
                s = (linkCenterExt.getMsg() + FunSDK.TS("Has_go_home"));
                break;
            case "Temporary":
                s = (FunSDK.TS("Visitors_visit"));
                break;
            case "Key":
                s = (FunSDK.TS("Unlock_by_key"));
                break;
            case "DoorBell":
                s = (FunSDK.TS("DoorBell_pressed"));
                break;
            case "DoorLockOpenCount":
                s = (FunSDK.TS("Message_Statistics"));
                break;
            case "HasBeenOpen":
            case "HasBeenClose":
            case "HasBeenLocked":
            case "LockedCancel":
            case "DoorLockRestore":
            case "LowBattery":
            case "LowElectAlarm":
            case "ForceDelAlarm":
            case "ForceFingerOpen":
            case "PasswdError":
            case "FingerPrintError":
            case "CardError":
            case "Trespassing":
            case "UnKnowKey":
                s = (FunSDK.TS("DL_" + linkCenterExt.getMsgType()));
                break;
            default:
                break;
        }

        return s;
    }

    /**
     * Returns the drawable id for a message type, or 0 when no case matches, so callers get no
     * resource id for unknown types.
     */
    public static int getIconByInfo(String msgType) {
        int s = 0;
        switch (msgType) {
            case "Card":
                s = R.drawable.dl_card;
                break;
            case "FingerPrint":
                s = R.drawable.dl_fingerprint;
                break;
            case "Passwd":
                s = R.drawable.dl_passwd;
                break;
            case "Temporary":
                s = R.drawable.dl_temporary;
                break;
            case "Key":
                s = R.drawable.dl_key;
                break;
            case "DoorBell":
                s = R.drawable.dl_doorbell;
                break;
            case "HasBeenOpen":
                s = R.drawable.dl_hasbeenopen;
                break;
            case "HasBeenClose":
                s = R.drawable.dl_hasbeenclose;
                break;
            case "HasBeenLocked":
                s = R.drawable.dl_hasbeenlocked;
                break;
            case "LockedCancel":
                s = R.drawable.dl_lockedcancel;
                break;
            case "DoorLockRestore":
                s = R.drawable.dl_doorlockrestore;
                break;
            case "LowBattery":
                s = R.drawable.dl_lowbattery;
                break;
            case "LowElectAlarm":
                s = R.drawable.dl_lowelectalarm;
                break;
            case "ForceDelAlarm":
                s = R.drawable.dl_forcedelalarm;
                break;
            case "ForceFingerOpen":
                s = R.drawable.dl_forcefingeropen;
                break;
            case "PasswdError":
                s = R.drawable.dl_passwderror;
                break;
            case "FingerPrintError":
                s = R.drawable.dl_fingerprinterror;
                break;
            case "CardError":
                s = R.drawable.dl_carderror;
                break;
            case "Trespassing":
                s = R.drawable.dl_trespassing;
                break;
            case "UnKnowKey":
                s = R.drawable.dl_unknowkey;
                break;
            case "DoorLockOpenCount":
                s = R.drawable.dl_msg_statistics;
                break;
            default:
                break;
        }
        return s;
    }

}
