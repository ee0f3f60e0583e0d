/*
 * Lists a device's alarm messages held in DataCenter. Tapping a row wakes the device, waits for
 * its storage status, searches that day's recordings from the alarm time and opens
 * PlayBackActivity. The picture button opens AlarmPicViewActivity instead. ClickCallBack starts
 * storage listening through DevStorage and arms a ten-second timeout on mHandler, and whichever
 * first sees a ready card calls searchFile. The times, fileInfo and mSearch fields keep the latest
 * search so that searchResult and a password retry in onSendMsg can reuse it.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.model.DevBatteryManager;
import com.xm.device.idr.model.IDRModel;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.adapter.MessageNotificationAdapter;
import com.sydevia.adapter.PreviewBackClickListener;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.media.playback.SearchFile;
import com.sydevia.media.playback.SearchRecordFile;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 消息推送界面
 */
public class MessageNotificationActivity
        extends BaseActivity
        implements AdapterView.OnItemClickListener,
        PreviewBackClickListener
        , SearchFile.OnSearchResultListener, PwdErrorManager.OnRepeatSendMsgListener {

    private static final String TAG = "zyy-------";
    private ListView mListView;
    private MessageNotificationAdapter mAdapter;
    /**
     * Same list object the adapter shows; every click position from the list or adapter indexes
     * into it.
     */
    private List<AlarmInfo> mAlarmInfos;
    /**
     * Taken from the "SN" extra, or the current device when that extra is missing or empty.
     */
    private String mDevId;
    private IDRModel mIDRModel;
    /**
     * Single reused listener whose own click position decides whether storage updates still count.
     */
    private DevStorage mDevStorage = new DevStorage();
    private ClickCallBack mClickCallBack = new ClickCallBack();
    private SearchRecordFile mSearch;
    private H264_DVR_FINDINFO fileInfo;
    /**
     * Holds year, month, day, hour, minute, second from the last searchFile; searchResult reads
     * them back to open playback.
     */
    private int[] times; //开始录像的时间
    /**
     * Carries only the storage-wait timeout, so removeCallbacksAndMessages(null) cancels exactly
     * that timeout.
     */
    private Handler mHandler = new Handler();
    private int mDevType;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_notification);
        mAlarmInfos = DataCenter.Instance().getAlarmInfos();
        mListView = (ListView) findViewById(R.id.listview);
        XTitleBar titleBar = (XTitleBar) findViewById(R.id.MessageNotification_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mAdapter = new MessageNotificationAdapter(mAlarmInfos, this);
        mAdapter.setPreviewBackClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Runs after the adapter is bound, so mDevId and mIDRModel are set before any click can
        // reach them.
        initData();
    }

    private void initData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            mDevId = intent.getStringExtra("SN");
        }
        if (StringUtils.isStringNULL(mDevId)) {
            mDevId = this.GetCurDevId();
        }
        SDBDeviceInfo SDBDevInfo = DataCenter.Instance().GetDBDeviceInfo(mDevId);
        if (SDBDevInfo != null) {
            mDevType = SDBDevInfo.st_7_nType;
        } else {
            // With no database record for the device, the fixed type 21 is used for IDRModel and
            // passed on to the next screens.
            mDevType = 21;
        }
        mIDRModel = new IDRModel(this, mDevType, mDevId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared alarm list, drops a pending timeout so it cannot search or toast
        // after the screen is gone, and stops storage listening.
        DataCenter.Instance().setAlarmInfos(null);
        mHandler.removeCallbacksAndMessages(null);
        mIDRModel.cancelBatteryInfo();
        mIDRModel.onDestroy();
    }

    /**
     * The retry listener wakes the device again with mClickCallBack, which still holds the last
     * clicked position. The loading text shows only when onCreate reports that the request
     * started.
     */
    private void passError(Message msg) {
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(mDevId), msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
            @Override
            public void onSendMsg(int msgId) {
                boolean isSuccess = mIDRModel.onCreate(mClickCallBack);
                if (isSuccess) {
                    getLoadingDlg().show(FunSDK.TS("Searching"));
                }
            }
        });
    }

    @Override
    public void OnClicked(int pos) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // A negative arg1 is an SDK error. The password case opens a retry dialog that comes back
        // through onSendMsg, and every other error closes the loading dialog and is shown.
        if (msg.arg1 < 0) {
            //密码错误的情况
            if (msg.arg1 == -11301) {
                XMPromptDlg.onShowPasswordErrorDialog(MessageNotificationActivity.this, DataCenter.Instance().GetDBDeviceInfo(mDevId), msg.what, MessageNotificationActivity.this);
            } else {
                LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
            }
        } else {
            switch (msg.what) {
                /**
                 * 获取设备存储信息
                 */
                case 5128:{
                    LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
                    if ("StorageInfo".equals(ex.str)) {
                        if (ex.pData != null && ex.pData.length > 0) {
                            String data = G.ToString(ex.pData);
                            JSONObject dataJson = JSON.parseObject(data);

                            // The array to read is named by the reply's own "Name" field.
                            JSONArray jsonArray = dataJson.getJSONArray(dataJson.getString("Name"));

                            long space = 0;
                            // Sums TotalSpace over the first PartNumber partitions of every entry.
                            // Any positive total counts as a card present, and zero or less as
                            // none.
                            for (int i = 0; i < jsonArray.size(); i++) {

                                int partNumber = ((JSONObject) (jsonArray.get(i))).getInteger("PartNumber");

                                for (int j = 0; j < partNumber; j++) {
                                    String totalSpace =
                                            ((JSONObject) ((JSONObject) (jsonArray.get(i))).getJSONArray("Partition").get(j)).getString("TotalSpace");
                                    space = space + G.getLongFromHex(totalSpace);
                                }
                            }

                            Log.d(TAG, "space :" + space);
                            if (space > 0) {
                                //有存储设备
                                mAdapter.setHasStoreCard(true);
                            } else {
                                //没有存储设备
                                mAdapter.setHasStoreCard(false);
                            }
                            // Redraws the rows so they reflect the new card state.
                            mAdapter.notifyDataSetChanged();

                        }
                    }
                    break;
                }
            }
        }
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int pos, long l) {
        // the bell is woken, then its card checked and the alarm's recording searched
        mClickCallBack.setClickPos(pos);
        // The outcome arrives on mClickCallBack. onSuccess(false) does nothing more, and errors go
        // to its onError.
        mIDRModel.onCreate(mClickCallBack);
    }



    /**
     * Handles storage updates for one click while mClickPos is zero or more. The timeout sets it
     * to -1, after which late updates are ignored.
     */
    private class DevStorage implements DevBatteryManager.OnBatteryLevelListener {

        private int mClickPos;

        public int getClickPos() {
            return mClickPos;
        }

        public void setClickPos(int clickPos) {
            mClickPos = clickPos;
        }

        @Override
        public void onBatteryLevel(int devStorageStatus, int chargeState, int level) {
            if (mClickPos >= 0) {
                switch (devStorageStatus) {
                    // Values -1 and 0 are both handled as no card: listening stops, the timeout is
                    // dropped and a toast is shown.
                    case -0x01:
                    case 0x00://SD卡未检测到
                        LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
                        mIDRModel.cancelBatteryInfo();
                        mHandler.removeCallbacksAndMessages(null);
                        Toast t = Toast.makeText(MyApplication.getInstance(), "设备无SD卡", Toast.LENGTH_LONG);
                        t.show();
                        break;
                    // Listening and the timeout are stopped before searching, so the timeout
                    // cannot start a second search for the same click.
                    case 0x01://SD卡正常
                        mIDRModel.cancelBatteryInfo();
                        mHandler.removeCallbacksAndMessages(null);
                        searchFile(mClickPos);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void searchFile(int pos) {
        LoadingDialog.getInstance(MessageNotificationActivity.this).show();
        String startTime = mAlarmInfos.get(pos).getStartTime().toString();
        // Dashes and the space become colons, so text shaped like year-month-day
        // hour:minute:second splits into six numbers, indexes 0 to 5.
        String[] fields = startTime.replace(" ", ":").replace("-", ":").split(":");
        // Allocated once and then overwritten on every search, so the array length is the field
        // count of the first start time parsed.
        if (times == null) {
            times = new int[fields.length];
        }

        for (int i = 0; i < fields.length; i++) {
            times[i] = Integer.parseInt(fields[i]);
        }
        // The search window runs from the alarm's start time to 23:59:59 of the same day.
        fileInfo = new H264_DVR_FINDINFO();
        fileInfo.st_2_startTime.st_0_dwYear = times[0];
        fileInfo.st_2_startTime.st_1_dwMonth = times[1];
        fileInfo.st_2_startTime.st_2_dwDay = times[2];
        fileInfo.st_2_startTime.st_3_dwHour = times[3];
        fileInfo.st_2_startTime.st_4_dwMinute = times[4];
        fileInfo.st_2_startTime.st_5_dwSecond = times[5];

        fileInfo.st_3_endTime.st_0_dwYear = times[0];
        fileInfo.st_3_endTime.st_1_dwMonth = times[1];
        fileInfo.st_3_endTime.st_2_dwDay = times[2];
        fileInfo.st_3_endTime.st_3_dwHour = 23;
        fileInfo.st_3_endTime.st_4_dwMinute = 59;
        fileInfo.st_3_endTime.st_5_dwSecond = 59;

        // Channel 0, file type 0 and stream type 0 are fixed for every search.
        fileInfo.st_0_nChannelN0 = 0;
        fileInfo.st_1_nFileType = 0;
        fileInfo.st_6_StreamType = 0;

        // 开始查询录像文件
        mSearch = new SearchRecordFile();
        // Results arrive in searchResult or searchError. mSearch and fileInfo stay set so
        // onSendMsg case 5101 can repeat this search.
        mSearch.setOnSearchResultListener(this);
        mSearch.searchFile(mDevId, fileInfo);
        Log.d(TAG, "position  " + pos + "time   :" + startTime);
    }


    /**
     * image下载路径
     */
    String getAlarmPath(AlarmInfo alarmInfo) {
        // Builds PATH_PHOTO_TEMP/devId_alarmId_startTime_1_alarm_temp.jpg, so the name depends on
        // the start time's toString form.
        return MyApplication.PATH_PHOTO_TEMP + File.separator + mDevId + '_' + alarmInfo.getId() + '_'
                + alarmInfo.getStartTime() + "_" + 1 + "_alarm_temp.jpg";
    }


    @Override
    public void onclick(int pos) {
        AlarmInfo alarmInfo = mAlarmInfos.get(pos);
        // There is no picture when the entry is null, its picture size is 0 or its id is null, and
        // the id is needed to build the path.
        if (alarmInfo == null || alarmInfo.getPicSize() == 0 || alarmInfo.getId() == null) {
            Toast.makeText(this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, AlarmPicViewActivity.class);
            intent.putExtra("path", getAlarmPath(alarmInfo));
            // The cast needs the DataCenter list to be Serializable at run time, otherwise it
            // throws ClassCastException.
            intent.putExtra("alarm", (Serializable) mAlarmInfos);
            intent.putExtra("devId", mDevId);
            intent.putExtra("devType", mDevType);
            startActivity(intent);
        }
    }


    /**
     * Remembers the clicked row across the wake request and hands it on to DevStorage and the
     * timeout.
     */
    private class ClickCallBack implements CallBack<Boolean> {
        private int mClickPos;

        public int getClickPos() {
            return mClickPos;
        }

        public void setClickPos(int clickPos) {
            mClickPos = clickPos;
        }

        @Override
        public void onSuccess(Boolean mDevPromptInfo) {
            // Only a true result goes on to storage checking. False leaves the screen as it is.
            if (mDevPromptInfo) {
                LoadingDialog.getInstance(MessageNotificationActivity.this).show();
                mDevStorage.setClickPos(mClickPos);
                mIDRModel.receiveBatteryInfo(mDevStorage);
                // After 10000 ms without a ready or no-card update, listening stops and the last
                // status stored by IDRModel decides.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This is cleared first so an update that lands after the timeout is
                        // ignored by DevStorage.
                        mDevStorage.setClickPos(-1);
                        mIDRModel.cancelBatteryInfo();
                        LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
                        switch (mIDRModel.getLastStorageStatus()) {
                            case 0x01://SD卡正常
                                searchFile(mClickPos);
                                break;
                            // Values -2 and 2 both show the wait-for-card message. Any other
                            // status apart from 1 shows the no-card message.
                            case -0x02:
                            case 0x02://等待SD卡加载
                                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                }, 10000);
            }
        }

        @Override
        public void onFail(int error) {
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            // A failed wake closes the loading dialog. A password error goes to passError, which
            // can retry the wake.
            getLoadingDlg().dismiss();
            if (msg.arg1 == -11301)//密码错误
                passError(msg);
            else {
                Toast.makeText(getApplicationContext(), "唤醒门铃失败，请重新唤醒门铃...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private CallBack<Boolean> mCreateCallBack = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean mDevPromptInfo) {
            /**
             *  mDevPromptInfo 为true的情况下, 显示加载框
             */
            if (mDevPromptInfo) {
                LoadingDialog.getInstance(MessageNotificationActivity.this).show();
            }
        }

        @Override
        public void onFail(int error) {
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            getLoadingDlg().dismiss();
            if (msg.arg1 == -11301)//密码错误
                passError(msg);
            else {
                Toast.makeText(getApplicationContext(), "唤醒门铃失败，请重新唤醒门铃...", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void searchResult(Object fileDate) {
        LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
        // A null result means no recording matched the window, and a hint is shown.
        if (fileDate == null) {
            Toast.makeText(getApplicationContext(), FunSDK.TS("menu_video_tip"), Toast.LENGTH_SHORT).show();
        } else {
            Intent it = new Intent(this, PlayBackActivity.class);
            it.putExtra("year", times[0]);
            // The month is sent one lower than parsed, so a parsed 12 goes out as 11. The other
            // fields are sent as parsed.
            it.putExtra("month", times[1] - 1);
            it.putExtra("day", times[2]);
            it.putExtra("hour", times[3]);
            it.putExtra("min", times[4]);
            it.putExtra("sec", times[5]);
            it.putExtra("devId", mDevId);
            it.putExtra("devType", mDevType);
            it.putExtra("idrStartPlay", 1);
            startActivity(it);
        }
    }

    @Override
    public void searchError(Message msg, MsgContent ex) {
        LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
        // The dialog gets this activity as listener, so a retry returns to onSendMsg with
        // msg.what, the id of the failed request.
        if (msg.arg1 == -11301) { //密码错误
            XMPromptDlg.onShowPasswordErrorDialog(MessageNotificationActivity.this, DataCenter.Instance().GetDBDeviceInfo(mDevId), msg.what, MessageNotificationActivity.this);
        } else if (msg.arg1 == -400010) {
            Toast.makeText(this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
        } else {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
        }
    }

    @Override
    public void onSendMsg(int msg) {
        switch (msg) {
            // Repeats the last search with the same fileInfo. It needs searchFile to have run
            // first so that mSearch and fileInfo are set.
            case 5101:
                LoadingDialog.getInstance(MessageNotificationActivity.this).show();
                mSearch.searchFile(mDevId, fileInfo);
                break;

            // Re-requests StorageInfo, and the reply is handled in OnFunSDKResult case 5128.
            case 5128:
                {
                    //显示进度条
                    LoadingDialog.getInstance(MessageNotificationActivity.this).show();
                    //获取存储信息
                    FunSDK.DevGetConfigByJson(GetId(), mDevId, "StorageInfo", 1024, -1, 5000, 0);
                    break;
                }
        }
    }
}
