/*
 * Settings screen for a door lock's notification options: alarm push, WeChat alarm, ring tone,
 * vibration on call, push manager and message statistics. initView starts every switch disabled.
 * createWeakResult enables most of them, loads local values from shared preferences and Define,
 * and asks the presenter for the remote config. The title bar's right icon stores some values
 * locally and hands the rest to the presenter, which calls onSaveSuccess to close the screen. Any
 * switch toggle sets hasModified, which makes leaving ask for confirmation.
 */
package com.sydevia.devset.doorlock.notice;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.utils.RingUtils;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.devset.doorlock.pushmanager.PushManagerActivity;
import com.sydevia.dialog.AlarmGuideDialog;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.fragment.IDRSelectRingFragment;

import java.util.List;

public class DoorLockNoticeActivity extends MVPBaseActivity<NoticeContract.Presenter>
        implements NoticeContract.View {

    private boolean hasModified = false;
    ListSelectItem lsiAlarm, lsiRing, lsiShock, lsiPushManager, lsiWXAlarm, lsiMsgStatistics;

    /**
     * 微信报警未提醒
     */
    AlarmGuideDialog mAlarmGuideDialog;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_set_notice_act);
        initView();
    }

    private void initView() {

        XTitleBar title = findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        title.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });

        lsiAlarm = findViewById(R.id.notice_alarm);
        lsiWXAlarm = findViewById(R.id.notice_wx_alarm);
        lsiRing = findViewById(R.id.notice_ring);
        lsiShock = findViewById(R.id.notice_shock);
        lsiMsgStatistics = findViewById(R.id.msg_statistics);

        lsiPushManager = findViewById(R.id.push_manager);

        lsiRing.setOnClickListener(this);
        lsiPushManager.setOnClickListener(this);

        lsiAlarm.setOnRightClick(onRightImageClickListener);
        lsiWXAlarm.setOnRightClick(onRightImageClickListener);
        lsiRing.setOnRightClick(onRightImageClickListener);
        lsiShock.setOnRightClick(onRightImageClickListener);
        lsiPushManager.setOnRightClick(onRightImageClickListener);

        // Rows stay disabled until createWeakResult runs. The WeChat row is enabled only when
        // onUpdateWXAlarm reports back.
        lsiAlarm.setEnabled(false);
        lsiWXAlarm.setEnabled(false);
        lsiRing.setEnabled(false);
        lsiShock.setEnabled(false);
        lsiMsgStatistics.setEnable(false);
        lsiPushManager.setEnable(false);
    }

    private void saveConfig() {
        // The alarm and vibration values are written locally per device before the presenter saves
        // remotely, so the local copy keeps the new value even when the remote save is refused or
        // fails.
        SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), lsiAlarm.getRightValue() == 1);
        Define.putCallShock(this, GetCurDevId(), lsiShock.getRightValue() == 1);
        // WeChat alarm is sent as supported only while its row is visible, and onUpdateWXAlarm
        // controls that visibility.
        presenter.saveConfig(GetCurDevId(), lsiAlarm.getRightValue() == 1
                , lsiWXAlarm.getVisibility() == View.VISIBLE, lsiWXAlarm.getRightValue() == 1);
    }

    /**
     * isSucess is not checked, so the rows are enabled and the config is requested after any
     * connection result.
     */
    @Override
    protected void createWeakResult(boolean isSucess) {
        lsiAlarm.setEnabled(true);
        lsiRing.setEnabled(true);
        lsiShock.setEnabled(true);
        lsiPushManager.setEnable(true);
        lsiMsgStatistics.setEnable(true);

        initLocalSavedConfig();

        presenter.getConfig(GetCurDevId(), 0);
    }

    public void initLocalSavedConfig() {
        // Alarm push defaults to on when nothing has been stored for this device.
        boolean is_open = SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(), true);
        lsiAlarm.setRightImage(is_open ? 1 : 0);

        initRings();

        lsiShock.setRightImage(Define.getCallShock(this, GetCurDevId()) ? 1 : 0);
    }

    /**
     * Looks up the stored ring position among the system rings and shows that ring's title. If
     * none matches, the row text stays as it was.
     */
    public void initRings() {
        List<RingUtils.Ring> rings = RingUtils.getSystemRings(this);

        int pos = Define.getRing(this, GetCurDevId());
        for (int i = 0; i < rings.size(); i++) {
            RingUtils.Ring r = rings.get(i);
            if (r.getPos() == pos) {
                lsiRing.setRightText(r.getTitle());
                break;
            }
        }
    }

    @Override
    protected void restartWeakResult(boolean isSuccess) {
        super.restartWeakResult(isSuccess);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.notice_ring: {
                IDRSelectRingFragment f = new IDRSelectRingFragment();
                // The picker covers the whole content area and goes on the back stack, which
                // onBackPressed checks for.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, f)
                        .addToBackStack(IDRSelectRingFragment.class.getSimpleName())
                        .commit();
                break;
            }
            case R.id.push_manager: {
                startActivity(new Intent(this, PushManagerActivity.class));
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the ring picker is showing, Back rereads the stored ring into the row before
        // popping the fragment.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            initRings();
            super.onBackPressed();
        } else if (hasModified) {
            // With unsaved toggles, only the prompt's confirm action finishes the screen, and it
            // discards the changes.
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
    public NoticeContract.Presenter createPresenter() {
        return new NoticePresenter(this, this);
    }

    @Override
    public void onUpdateWXAlarm(boolean support, boolean open) {
        lsiWXAlarm.setEnabled(true);
        lsiWXAlarm.setVisibility(support ? View.VISIBLE : View.GONE);
        lsiWXAlarm.setRightImage(open ? 1 : 0);
    }

    @Override
    public Boolean isMsgStatisticsEnable() {
        // The presenter reads this while saving, so it sends the switch's state at that moment.
        return lsiMsgStatistics.getRightValue() == 1;
    }

    @Override
    public void onUpdateMsgStatistics(boolean enable) {
        lsiMsgStatistics.setRightImage(enable ? 1 : 0);
    }

    @Override
    public void onSaveSuccess() {
        hasModified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    private ListSelectItem.OnRightImageClickListener onRightImageClickListener
            = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem v, View view) {
            // Any toggle marks the screen modified, even if the user later toggles it back.
            hasModified = true;
            // performClick also fires the row's click listener, which for the ring and
            // push-manager rows is this activity.
            v.performClick();
            switch (v.getId()) {
                case R.id.notice_wx_alarm:
                    // The guide dialog appears only when WeChat alarm is switched on and
                    // "WECHAT_ALARM_NO_AGAIN" is unset. It is created once and reused, and isAdded
                    // stops it being shown twice.
                    if (v.getRightValue() == 1) {
                        if (!SPUtil.getInstance(DoorLockNoticeActivity.this).getSettingParam("WECHAT_ALARM_NO_AGAIN", false)) {
                            if (mAlarmGuideDialog == null) {
                                mAlarmGuideDialog = new AlarmGuideDialog();
                                mAlarmGuideDialog.setOperateListener(new AlarmGuideDialog.RespondResultListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Confirming stores the not-reminded tip flag; cancelling
                                        // does nothing.
                                        SPUtil.getInstance(DoorLockNoticeActivity.this)
                                                .setSettingParam("wechat_alarm_not_reminded_tip", true);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                            if (!mAlarmGuideDialog.isAdded()) {
                                mAlarmGuideDialog.show(getFragmentManager(), "mAlarmGuideDialog");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
