/*
 * Shows a full-screen incoming-call screen for one door bell, started as a new task with the
 * call's alarm data in its extras. On create it posts IDRReceiverCall, shows the visitor picture
 * from a local file or starts its download, then starts ringing. The download's reply comes back
 * through OnFunSDKResult as message 6004. Each way out (answer, hang up, or the screen being
 * destroyed) stops the ring, and answering also selects the bell in DataCenter before opening a
 * monitor screen.
 */
package com.xm.device.idr.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.G;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.activity.MonitorActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.define.Log;
import com.xm.device.idr.entity.IDRReceiverCall;
import com.xm.device.idr.model.IDRCallRecordModel;
import com.xm.device.idr.utils.RingUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Incoming call of a door bell: rings (and vibrates when the device's call shock is on) with the
 * ring chosen for the device, shows who calls and the visitor picture. Answer records the call as
 * received and opens the bell's live view; hang up only closes the screen.
 */
public class IDRVisitorActivity extends BaseActivity {
    /**
     * These keys are shared by startActivity and every read of the intent below, so a renamed key
     * must change in both places.
     */
    private static final String EXTRA_SN = "sn";
    private static final String EXTRA_ORIGIN_MSG = "originMsg";
    private static final String EXTRA_PHOTO = "alarmPhoto";
    private static final String EXTRA_ALARM_ID = "alarmId";
    private static final String EXTRA_TIME = "alarmTime";

    private String mSN;
    private Ringtone mRingtone;
    private Vibrator mVibrator;
    /**
     * Set only when a download is started; while it is null, OnFunSDKResult ignores 6004 replies.
     */
    private String mPicPath;

    /**
     * alarmId: id of the call's alarm (kept as the call record's id); alarmTime as the alarm shows
     * it, "yyyy-MM-dd HH:mm:ss". originMsg: the alarm's JSON, which the picture is fetched with.
     */
    public static void startActivity(Context context, String sn, String originMsg, String alarmPhoto,
                                     long alarmId, String alarmTime) {
        Intent intent = new Intent(context, IDRVisitorActivity.class);
        intent.putExtra(EXTRA_SN, sn);
        intent.putExtra(EXTRA_ORIGIN_MSG, originMsg);
        intent.putExtra(EXTRA_PHOTO, alarmPhoto);
        intent.putExtra(EXTRA_ALARM_ID, alarmId);
        intent.putExtra(EXTRA_TIME, alarmTime);
        // Needed because the caller may pass a non-Activity context, and Android cannot start an
        // activity from one without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // Lets the call show over the lock screen, turns the display on and keeps it on while
        // ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.idr_visitor_act);
        mSN = getIntent().getStringExtra(EXTRA_SN);
        SDBDeviceInfo info = DataCenter.Instance().GetDBDeviceInfo(mSN);
        ((TextView) findViewById(R.id.visitor_dev_name)).setText(info != null ? G.ToString(info.st_1_Devname) : mSN);
        String time = getIntent().getStringExtra(EXTRA_TIME);
        ((TextView) findViewById(R.id.visitor_time)).setText(time == null ? "" : time);
        findViewById(R.id.visitor_answer).setOnClickListener(this);
        findViewById(R.id.visitor_hang_up).setOnClickListener(this);
        Log.callLog("call_" + mSN);
        // the device list lets go of the bell's preloaded stream
        EventBus.getDefault().post(new IDRReceiverCall(mSN));
        showPicture();
        ring();
    }

    private void showPicture() {
        String photo = getIntent().getStringExtra(EXTRA_PHOTO);
        String originMsg = getIntent().getStringExtra(EXTRA_ORIGIN_MSG);
        // A local photo is used only when its path names an existing file; otherwise the picture
        // is downloaded if originMsg is present, and with neither the picture stays empty.
        if (!TextUtils.isEmpty(photo) && new File(photo).isFile()) {
            setPicture(photo);
        } else if (!TextUtils.isEmpty(originMsg)) {
            // The file is named from the serial and alarm id, so serial "abc" with alarm id 12
            // gives "abc_12.jpg"; a missing id gives "_0".
            mPicPath = MyApplication.PATH_PUSH_DOWNLOAD_PHOTO + File.separator + mSN + "_"
                    + getIntent().getLongExtra(EXTRA_ALARM_ID, 0) + ".jpg";
            MpsClient.DownloadAlarmImage(GetId(), mSN, mPicPath, originMsg, 0, 0, 0);
        }
    }

    private void setPicture(String path) {
        ((ImageView) findViewById(R.id.visitor_pic)).setImageBitmap(BitmapFactory.decodeFile(path));
    }

    private void ring() {
        // A ring of -1 or a position the system list lacks gives the default ringtone, which can
        // still be null.
        mRingtone = RingUtils.getRingtone(this, Define.getRing(this, mSN));
        if (mRingtone != null) {
            mRingtone.play();
        }
        if (Define.getCallShock(this, mSN)) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator != null) {
                // The pattern waits 0 ms, vibrates 1000 ms and pauses 1000 ms; repeat index 0
                // loops it until cancel.
                mVibrator.vibrate(new long[]{0, 1000, 1000}, 0);
            }
        }
    }

    /**
     * Clearing the fields makes a second call a no-op, as when a button stops the ring and
     * onDestroy runs afterwards.
     */
    private void stopRing() {
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.visitor_answer:
                stopRing();
                String time = getIntent().getStringExtra(EXTRA_TIME);
                new IDRCallRecordModel(mSN).saveReceivedCalls(getApplicationContext(),
                        getIntent().getLongExtra(EXTRA_ALARM_ID, 0), time == null ? "" : time);
                openLiveView();
                finish();
                break;
            case R.id.visitor_hang_up:
                stopRing();
                finish();
                break;
            default:
                break;
        }
    }

    private void openLiveView() {
        SDBDeviceInfo info = DataCenter.Instance().GetDBDeviceInfo(mSN);
        int devType = DataCenter.Instance().getDeviceType(mSN);
        // Without a database entry, only the serial is set as the device to operate on.
        if (info != null) {
            DataCenter.Instance().setCurrentSDBDeviceInfo(info);
        } else {
            DataCenter.Instance().strOptDevID = mSN;
        }
        // The monitor takes four channel slots; only the first is filled, leaving null ids and
        // type 0.
        String[] devIds = new String[4];
        int[] devTypes = new int[4];
        devIds[0] = mSN;
        devTypes[0] = devType;
        // One device type opens the door-lock monitor; every other type opens the general monitor.
        Intent intent = new Intent(this, devType == 286326823 ? DoorLockMonitorActivity.class : MonitorActivity.class);
        intent.putExtra("devIds", devIds);
        intent.putExtra("devTypes", devTypes);
        intent.putExtra("fromActivity", getClass().getSimpleName());
        startActivity(intent);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // 6004: the visitor picture was downloaded
        if (msg.what == 6004 && msg.arg1 >= 0 && mPicPath != null && new File(mPicPath).isFile()) {
            setPicture(mPicPath);
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Also covers leaving by back or by the system closing the screen, so ringing and
        // vibration never outlive it.
        stopRing();
        super.onDestroy();
    }
}
