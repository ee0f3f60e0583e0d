/*
 * Settings screen for a device's name, sleep time and talk mode, driven by BasicSetPresenter
 * through BasicSetContract. The controls start disabled. createWeakResult enables talk mode from a
 * locally stored flag and asks the presenter for channel 0's config, whose onUpdate callbacks fill
 * in and enable the name and sleep controls. The title bar's right icon builds an OSD bitmap from
 * the name text and hands it, with the name and sleep time, to the presenter. The shared
 * hasModified flag is set by user edits and cleared on a successful save, and it decides whether
 * leaving prompts first.
 */
package com.sydevia.devset.IDR.BasicSet;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.utils.XUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.widget.SpinnerSelectItem;

import org.greenrobot.eventbus.EventBus;

public class BasicSetActivity extends MVPBaseActivity<BasicSetContract.Presenter> implements BasicSetContract.View, ModifyNameDlg.OnSetDevNameListener {

    private TextView mTvOSD;
    private ListSelectItem lsiSetName;
    private SpinnerSelectItem ssiSleepTime;
    private ListSelectItem lsiTalkMode;
    private ModifyNameDlg mModifyDlg;

    private Spinner sleepTimeSpinner;
    /**
     * Display labels for the spinner; their order must match the values 15 and 30 passed to
     * InitSpinnerText, since selection index 0 or 1 maps to those numbers.
     */
    private String[] sleepArray = new String[] { 15 + FunSDK.TS("s"), 30 + FunSDK.TS("s") };

    private boolean hasModified = false;
    /**
     * Stays false until the user first touches the spinner, so selections made by code in
     * onUpdateSleepTime are not counted as edits; once set it is never reset.
     */
    private boolean isSpinnerTouched = false;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.idrset_basic_set_act);
        initView();
    }
    private void initView(){
        XTitleBar mXTitleBar = (XTitleBar) findViewById(R.id.dev_set_title);
        mXTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });

        mXTitleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });

        mTvOSD = (TextView) findViewById(R.id.osd_tv);
        lsiSetName = (ListSelectItem) findViewById(R.id.basic_set_name);
        ssiSleepTime = (SpinnerSelectItem) findViewById(R.id.basic_sleep_time);
        sleepTimeSpinner = ssiSleepTime.getSpinner();
        lsiTalkMode = (ListSelectItem) findViewById(R.id.basic_talk_mode);
        // Kept disabled until the device values arrive, so the user cannot edit placeholder
        // values.
        lsiSetName.setEnabled(false);
        ssiSleepTime.setEnabled(false);
        lsiTalkMode.setEnabled(false);

        InitSpinnerText(sleepTimeSpinner, sleepArray, new int[] { 15, 30 });
        lsiSetName.setOnClickListener(this);
        lsiTalkMode.setOnClickListener(this);
        lsiSetName.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem parent, View view) {
                parent.performClick();
            }
        });
        lsiTalkMode.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem parent, View view) {
                // The image has already switched the value itself.
                hasModified = true;
            }
        });
        sleepTimeSpinner.setOnItemSelectedListener(onSpinnerSelected);
        sleepTimeSpinner.setOnTouchListener(onSpinnerTouched);
    }

    @Override
    protected void createWeakResult(boolean isResumed) {
        lsiTalkMode.setEnabled(true);
        // Talk mode is kept only on the phone, keyed by device id, so it can be shown before the
        // device replies.
        lsiTalkMode.setRightImage(Define.getTalkMode(BasicSetActivity.this, GetCurDevId()) ? 1 : 0);
        presenter.getConfig(GetCurDevId(), 0);
    }

    private void saveConfig() {
        // Reads the number mapped to the selected spinner entry, 15 or 30, as set up by
        // InitSpinnerText.
        int sleepTime = GetIntValue(sleepTimeSpinner);
        SDK_TitleDot mTitleDot = makeTitleDot();
        presenter.saveConfig(GetCurDevId(), 0, lsiSetName.getRightText(), sleepTime, mTitleDot);
        // Talk mode is written locally at once, whether or not the device save later succeeds.
        Define.putTalkMode(this, GetCurDevId(), lsiTalkMode.getRightValue() == 1);
    }

    private SDK_TitleDot makeTitleDot() {
        // Rasterizes the OSD text view into pixel bytes; the struct's width and height come from
        // the same view, cast to short, so they describe the same buffer.
        byte[] pixels = XUtils.getPixelsToDevice(mTvOSD);
        SDK_TitleDot mTitleDot = new SDK_TitleDot(mTvOSD.getWidth(), mTvOSD.getHeight());
        G.SetValue(mTitleDot.st_3_pDotBuf, pixels);
        mTitleDot.st_0_width = (short) mTvOSD.getWidth();
        mTitleDot.st_1_height = (short) mTvOSD.getHeight();
        return mTitleDot;
    }

    @Override
    public void OnClicked(int id) {
        // Any click on either row counts as a change, even if the name dialog is later dismissed
        // without a new name.
        hasModified = true;
        switch (id) {
            case R.id.basic_set_name:
                // 修改设备名称
                mModifyDlg = new ModifyNameDlg(this, lsiSetName.getRightText());
                mModifyDlg.setDevNameListener(this);
                mModifyDlg.show();
                break;
            case R.id.basic_talk_mode:
                // Toggles the right value between 1 and 0, reading the current value back from the
                // row itself.
                lsiTalkMode.setRightImage(lsiTalkMode.getRightValue() == 1 ? 0 : 1);
                break;
        }
    }

    @Override
    public void onSetDevName(String name) {
        // An empty name is ignored, leaving both the row text and the OSD text unchanged.
        if (!TextUtils.isEmpty(name)) {
            lsiSetName.setRightText(name);
            setOSDName(name);
        }
    }

    private void setOSDName(String name) {
        mTvOSD.setText(name);
        float fontWidth = mTvOSD.getPaint().measureText(name);
        // Rounds the text width up to a multiple of 8 pixels: a measured 53.4 gives (int)53 % 8 =
        // 5, so the width becomes (int)(53.4 + 8 - 5) = 56, while a width of exactly 48 stays 48.
        int reach = (int) fontWidth % 8;
        if (reach != 0) {
            mTvOSD.setWidth((int) (fontWidth + 8 - reach));
        } else {
            mTvOSD.setWidth((int) fontWidth);
        }
        findViewById(R.id.osd_tv).requestLayout();
    }

    private AdapterView.OnItemSelectedListener onSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (isSpinnerTouched) {
                hasModified = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnTouchListener onSpinnerTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isSpinnerTouched = true;
            }
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        // With unsaved edits a prompt is shown whose confirm action closes the screen without
        // saving; the second listener is null.
        if (hasModified) {
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, null
            );
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void restartWeakResult(boolean isResumed) {
        super.restartWeakResult(isResumed);
    }

    @Override
    public BasicSetContract.Presenter createPresenter() {
        return new BasicSetPresenter(this);
    }

    @Override
    public void onUpdateName(String name) {
        // The name row becomes editable only once the presenter has a name to show.
        lsiSetName.setEnabled(true);
        lsiSetName.setRightText("" + name);
    }

    @Override
    public void onUpdateSleepTime(int time) {
        ssiSleepTime.setEnabled(true);
        // Values up to 15 select the first entry and 16 to 30 the second; anything above 30 leaves
        // the current selection as it is.
        if (time <= 15) {
            sleepTimeSpinner.setSelection(0);
        } else if (time <= 30) {
            sleepTimeSpinner.setSelection(1);
        }
    }

    @Override
    public void onSaveSuccess() {
        // Cleared before finish so that leaving cannot trigger the unsaved-changes prompt; the
        // posted event carries the device id for other subscribers.
        hasModified = false;
        EventBus.getDefault().post(new MessageEvent(2, GetCurDevId()));
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }
}
