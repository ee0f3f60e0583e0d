/*
 * Shows a dialog of radio buttons for picking the alarm ring sound, keeps the choice in settings
 * through SPUtil and plays a preview of it. show() first runs getConfig(), which reads the saved
 * flag and title and checks the matching button while isfirst is false, so restoring the choice
 * saves nothing. Afterwards each user check in onCheckedChanged saves the flag, sound URI and
 * title, plays the sound and asks the host DevDyncAlarmActivity to refresh. Tapping the "more"
 * button instead opens the system ringtone picker through the host activity's
 * startActivityForResult, so the picked result is delivered to that activity, not to this dialog.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.utils.SPUtil;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.DevDyncAlarmActivity;
import com.sydevia.manager.AlarmRingManager;

public class AlarmBellDlg extends BaseDlg implements RadioGroup.OnCheckedChangeListener {
    private XTitleBar mTitle;
    private RadioGroup mRadioRing;
    private RadioButton mRadioMore;
    private View v;
    private Dialog mDlg;
    public TextView mShowRingTitle;
    /**
     * These are the values saveEditor stores under ring_selcet_flag and getConfig compares
     * against; the default of 0, read when nothing was saved, matches none of them, so no button
     * gets checked.
     */
    public static final int RING_DEFAULT = 1;// 系统默认
    public static final int RING_BUZZ = 2;// 蜂鸣声
    public static final int RING_ALARM = 3;// 警报声
    public static final int RING_MORE = 4;// 其他
    /**
     * Last selected ring type: getConfig loads it, saveEditor updates it, and onClick checks it to
     * decide whether to reuse the stored picker URI.
     */
    private int mBellType;// 铃声
    private Activity mActivity;
    /**
     * URI preselected in the ringtone picker; while it is null the picker preselects the system
     * default ringtone instead.
     */
    private String mRingToneUrl = null;
    /**
     * Is false while getConfig runs, so the check() made while restoring the saved
     * choice does not save or play anything.
     */
    private boolean isfirst = false;

    /**
     * The dialog is built at once; the activity must be a DevDyncAlarmActivity, because
     * onCheckedChanged casts it to that type when the user picks a sound.
     */
    public AlarmBellDlg(Activity activity) {
        mActivity = activity;
        initView();
    }

    private void initView() {
        mDlg = new Dialog(mActivity, R.style.MyDialog);
        v = LayoutInflater.from(mActivity).inflate(R.layout.dlg_alarm_bell,
                null);

        mTitle = (XTitleBar) v.findViewById(R.id.alarm_bell_title);

        mRadioRing = (RadioGroup) v.findViewById(R.id.ring);
        mRadioMore = (RadioButton) v.findViewById(R.id.ring_more);
        // The more button gets its own click listener because onCheckedChanged does nothing for
        // ring_more; this click is what opens the picker.
        mRadioMore.setOnClickListener(this);
        mShowRingTitle = (TextView) v.findViewById(R.id.ring_tong_title);

        BaseActivity.InitItemLaguage(GetRootLayout(v));
        mDlg.setContentView(v);
        initListener();
    }

    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                mDlg.dismiss();
                mTitle.setLeftBtnValue(0);
            }
        });

        mRadioRing.setOnCheckedChangeListener(this);
    }

    /**
     * check() fires onCheckedChanged, so isfirst is cleared first to make those calls do nothing
     * and is set again at the end so later user clicks save and play. Example: a stored flag of 2
     * checks ring_buzz without writing any setting.
     */
    public void getConfig() {
        isfirst = false;
        mBellType = SPUtil.getInstance(mActivity).getSettingParam(
                "ring_selcet_flag", 0);
        String title = SPUtil.getInstance(mActivity).getSettingParam(
                "ring_title", "");
        if (mBellType == RING_DEFAULT) {
            ((RadioGroup) v.findViewById(R.id.ring))
                    .check(R.id.ring_sys_default);
        } else if (mBellType == RING_BUZZ) {
            ((RadioGroup) v.findViewById(R.id.ring)).check(R.id.ring_buzz);
        } else if (mBellType == RING_ALARM) {
            ((RadioGroup) v.findViewById(R.id.ring)).check(R.id.ring_alarm);
        } else if (mBellType == RING_MORE) {
            ((RadioGroup) v.findViewById(R.id.ring)).check(R.id.ring_more);
            // Only the picker choice shows a title; each built-in choice clears it when picked.
            mShowRingTitle.setText(title.toString());
        }
        isfirst = true;
    }

    public void dismiss() {
        mDlg.dismiss();
    }


    /**
     * The saved choice is reloaded before every show, so the buttons match what settings hold now.
     */
    public void show() {
        getConfig();
        mDlg.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.ring_sys_default) {// 系统默认
            if (isfirst) {
                saveEditor(null, RING_DEFAULT, FunSDK.TS("ring_sys_default"));
                playSound(mActivity, null);
                mShowRingTitle.setText("");
                ((DevDyncAlarmActivity) mActivity).setRingTongShow();
            }
        } else if (checkedId == R.id.ring_buzz) {// 蜂鸣声
            // The buzz and alarm sounds are addressed as android.resource URIs built from the
            // app's package name and a fixed resource id.
            String ringToneUrl = "android.resource://"
                    + mActivity.getPackageName() + "/2131165185";
            if (isfirst) {
                saveEditor(ringToneUrl, RING_BUZZ, FunSDK.TS("蜂鸣声"));
                playSound(mActivity, ringToneUrl);
                mShowRingTitle.setText("");
                ((DevDyncAlarmActivity) mActivity).setRingTongShow();
            }
        } else if (checkedId == R.id.ring_alarm) {// 警报声
            String ringToneUrl = "android.resource://"
                    + mActivity.getPackageName() + "/2131165184";
            if (isfirst) {
                saveEditor(ringToneUrl, RING_ALARM, FunSDK.TS("警报声"));
                playSound(mActivity, ringToneUrl);
                mShowRingTitle.setText("");
                ((DevDyncAlarmActivity) mActivity).setRingTongShow();
            }
        }
    }

    /**
     * The host activity receives the picked ringtone in onActivityResult under this request code.
     */
    private final static int REQUEST_CODE_PICK_RINGTONE = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ring_more:
                Intent intent = new Intent(
                        RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
                        true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                        RingtoneManager.TYPE_RINGTONE);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
                        false);

                // Only when the saved type is RING_MORE is the stored URI reused as the
                // preselection; otherwise mRingToneUrl keeps whatever value it already had.
                if (mBellType == RING_MORE) {
                    mRingToneUrl = SPUtil.getInstance(mActivity)
                            .getSettingParam("RingTongUri", "");
                }
                Uri uri;
                if (mRingToneUrl != null) {
                    uri = Uri.parse(mRingToneUrl);

                } else {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }

                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                        uri);
                // 接收返回后的铃声
                mActivity.startActivityForResult(intent,
                        REQUEST_CODE_PICK_RINGTONE);
                break;
            default:
                break;
        }
    }

    /**
     * This dialog sends no SDK requests, so results are ignored and 0 is returned.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    // 保存
    public void saveEditor(String RingTongUri, int ring_selcet_flag,
                           String ring_title) {
        // Keeps the in-memory type in step with the three settings that getConfig and onClick read
        // back.
        mBellType = ring_selcet_flag;
        SPUtil.getInstance(mActivity).setSettingParam("RingTongUri",
                RingTongUri);
        SPUtil.getInstance(mActivity).setSettingParam("ring_selcet_flag",
                ring_selcet_flag);
        SPUtil.getInstance(mActivity).setSettingParam("ring_title", ring_title);
    }

    /**
     * Builds a ringtone for the given URI through AlarmRingManager, using the dialog's activity,
     * and starts playing it.
     */
    public synchronized void playSound(Context mContext, String alert) {
        AlarmRingManager.getInstance(mActivity).createRingtone(alert).play();
    }

}
