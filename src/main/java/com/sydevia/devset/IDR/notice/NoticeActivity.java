/*
 * Screen for one device's notification settings. Its toggles stay disabled until createWeakResult
 * fires; it then fills them from locally stored preferences and asks the presenter for remote
 * state, which comes back through onUpdateWXAlarm and onUpdateDevRingCtrl. Tapping a toggle's
 * right image marks the screen as modified. The title bar's right icon stores the push and shock
 * flags locally and passes every toggle value to the presenter, whose onSaveSuccess clears that
 * mark and closes the screen. The ring row opens a selection fragment over the content, and
 * backing out of it refreshes the ring title.
 */
package com.sydevia.devset.IDR.notice;

import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.utils.RingUtils;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.dialog.AlarmGuideDialog;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.fragment.IDRSelectRingFragment;

import java.util.List;

public class NoticeActivity extends MVPBaseActivity<NoticeContract.Presenter> implements NoticeContract.View {

    ListSelectItem lsiAlarm;

    ListSelectItem lsiWXAlarm;

    ListSelectItem lsiRing;

    ListSelectItem lsiShock;

    ListSelectItem lsiDevRing;
    /**
     * Set by any right-image tap and cleared only in onSaveSuccess; while true, a back press asks
     * for confirmation before leaving.
     */
    private boolean hasModified = false;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.idrset_notice_act);
        initView();
    }

    private void initView() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });
        lsiAlarm = findViewById(R.id.notice_alarm);
        lsiWXAlarm = findViewById(R.id.notice_wx_alarm);
        lsiRing = findViewById(R.id.notice_ring);
        lsiShock = findViewById(R.id.notice_shock);
        lsiDevRing = findViewById(R.id.notice_dev_ring_ctrl);
        lsiRing.setOnClickListener(this);
        lsiAlarm.setOnRightClick(onRightImageClickListener);
        lsiWXAlarm.setOnRightClick(onRightImageClickListener);
        lsiRing.setOnRightClick(onRightImageClickListener);
        lsiShock.setOnRightClick(onRightImageClickListener);
        lsiDevRing.setOnRightClick(onRightImageClickListener);
        // These four rows stay disabled until createWeakResult enables three of them. lsiWXAlarm
        // is enabled only when the presenter reports WeChat state, and lsiDevRing is not disabled
        // here.
        lsiAlarm.setEnabled(false);
        lsiWXAlarm.setEnabled(false);
        lsiRing.setEnabled(false);
        lsiShock.setEnabled(false);
        // For this device type the ring and shock rows are hidden, but saveConfig still reads and
        // stores the shock value.
        if (DataCenter.Instance().mDevType == 285409282) {
            lsiRing.setVisibility(View.GONE);
            lsiShock.setVisibility(View.GONE);
        }
    }

    private void saveConfig() {
        // Push enable is stored under a per-device key, the same key initLocalSavedConfig reads
        // with a default of true.
        SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), lsiAlarm.getRightValue() == 1);
        Define.putCallShock(this, GetCurDevId(), lsiShock.getRightValue() == 1);
        // WeChat support is passed as the row's visibility, which onUpdateWXAlarm derives from the
        // reported support. A hidden row makes the presenter skip the WeChat write entirely.
        presenter.saveConfig(GetCurDevId(), lsiAlarm.getRightValue() == 1, lsiWXAlarm.getVisibility() == View.VISIBLE, lsiWXAlarm.getRightValue() == 1, lsiDevRing.getRightValue() == 1);
    }

    /**
     * The result flag is ignored: the controls are enabled, local values are shown first, and then
     * remote config is requested for channel 0.
     */
    @Override
    protected void createWeakResult(boolean isSuccess) {
        lsiAlarm.setEnabled(true);
        lsiRing.setEnabled(true);
        lsiShock.setEnabled(true);
        initLocalSavedConfig();
        presenter.getConfig(GetCurDevId(), 0);
    }

    /**
     * Shows only locally stored values: push defaults to on when nothing is saved, the ring title
     * comes from initRings, and shock comes from Define.
     */
    public void initLocalSavedConfig() {
        boolean isAlarm = SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(), true);
        lsiAlarm.setRightImage(isAlarm ? 1 : 0);
        initRings();
        lsiShock.setRightImage(Define.getCallShock(this, GetCurDevId()) ? 1 : 0);
    }

    /**
     * Finds the saved ring position among the system rings and shows the title of the first match.
     * If nothing matches, the row keeps whatever text it already had.
     */
    public void initRings() {
        List<RingUtils.Ring> rings = RingUtils.getSystemRings(this);
        int pos = Define.getRing(this, GetCurDevId());
        for (int i = 0; i < rings.size(); i++) {
            if (rings.get(i).getPos() == pos) {
                lsiRing.setRightText(rings.get(i).getTitle());
                break;
            }
        }
    }

    @Override
    protected void restartWeakResult(boolean isSuccess) {
        super.restartWeakResult(isSuccess);
    }

    /**
     * Shared by all five toggles. performClick runs on the row first, so the WeChat check reads
     * the value after that click. The guide dialog is offered only when the WeChat row reads 1 and
     * the do-not-show preference is unset.
     */
    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem listSelectItem, View view) {
            hasModified = true;
            listSelectItem.performClick();
            if (listSelectItem.getId() == R.id.notice_wx_alarm && listSelectItem.getRightValue() == 1) {
                if (!SPUtil.getInstance(NoticeActivity.this).getSettingParam("WECHAT_ALARM_NO_AGAIN", false)) {
                    // The dialog is created once and reused; the isAdded check prevents a second
                    // show while it is already attached.
                    if (mAlarmGuideDialog == null) {
                        mAlarmGuideDialog = new AlarmGuideDialog();
                        mAlarmGuideDialog.setOperateListener(new AlarmGuideDialog.RespondResultListener() {
                            @Override
                            public void onConfirm() {
                                SPUtil.getInstance(NoticeActivity.this).setSettingParam("wechat_alarm_not_reminded_tip", true);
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
        }
    };

    /**
     * Only the ring row registers this activity as its click listener. The fragment goes over
     * android.R.id.content with a back-stack entry so onBackPressed can detect it and pop it.
     */
    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.notice_ring:
                IDRSelectRingFragment fragment = new IDRSelectRingFragment();
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(IDRSelectRingFragment.class.getSimpleName()).commit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the ring fragment is showing, back reloads the ring title from the saved choice
        // and then pops the fragment. Otherwise, unsaved changes trigger a prompt whose confirm
        // button finishes without saving.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            initRings();
            super.onBackPressed();
        } else if (hasModified) {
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
        // The activity is passed as both the Context and the view.
        return new NoticePresenter(this, this);
    }

    @Override
    public void onUpdateWXAlarm(boolean support, boolean open) {
        // This is the only place lsiWXAlarm becomes enabled. Its visibility here later decides
        // whether saveConfig reports WeChat as supported.
        lsiWXAlarm.setEnabled(true);
        lsiWXAlarm.setVisibility(support ? View.VISIBLE : View.GONE);
        lsiWXAlarm.setRightImage(open ? 1 : 0);
    }


    @Override
    public void onSaveSuccess() {
        // Reset before closing so no unsaved-change prompt remains pending.
        hasModified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Created lazily by the right-image listener and kept for reuse across taps.
     */
    AlarmGuideDialog mAlarmGuideDialog;

    @Override
    public void onUpdateDevRingCtrl(boolean open) {
        // Shown only once the presenter has fetched ring-control config, which it does only when
        // the device's function bean reports SupportDevRingControl.
        lsiDevRing.setVisibility(View.VISIBLE);
        lsiDevRing.setRightImage(open ? 1 : 0);
    }


}
