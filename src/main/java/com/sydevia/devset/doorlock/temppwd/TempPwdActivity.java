/*
 * Screen for editing a door lock's temporary password: its digits, start and end time, and allowed
 * use count. Once the base activity reports creation, the presenter loads the config and
 * onUpdateData fills the form. The password view and time picker write straight into the held
 * TempPasswdBean. OK validates the form, including that the end is after the start, copies the
 * count, and asks the presenter to save. On success the details are shared as text. devId and chn
 * are kept across recreation through the saved-state Bundle.
 */
package com.sydevia.devset.doorlock.temppwd;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.devset.doorlock.TimeUtil;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.PasswordView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TempPwdActivity extends MVPBaseActivity<TempPwdContract.Presenter> implements TempPwdContract.View {
    /**
     * Passed to the shared picker as its seq, and handed back in onTimePicked so the callback
     * knows which time to update.
     */
    private static final int VALID_TIME = 0;
    private static final int INVALID_TIME = 1;

    private PasswordView pwdView;
    private LinearLayout validTimeLl;
    private LinearLayout invalidTimeLl;
    private TextView validTimeTv;
    private TextView invalidTimeTv;
    private EditText validCountEt;
    private BtnColorBK btnOk;

    /**
     * Working copy of the password being edited; saveConfig sends this object, and onUpdateData
     * replaces it wholesale.
     */
    private DoorLockBean.TempPasswdBean tempPasswd;

    /**
     * One dialog instance serves both time fields; the isAdded checks stop it from being shown
     * twice.
     */
    private DateNumberPickDialog numberPickDialog;

    private String devId;
    private int chn;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the ids written by onSaveInstanceState.
            devId = savedInstanceState.getString("devId");
            chn = savedInstanceState.getInt("chn");
        }
        super.MyOnCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("devId", devId);
        outState.putInt("chn", chn);
    }

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_temp_pwd_act);
        devId = GetCurDevId();
        chn = DataCenter.Instance().nOptChannel;
        tempPasswd = new DoorLockBean.TempPasswdBean();
        // Placeholder values, used only until onUpdateData replaces the bean with the loaded or
        // generated one.
        tempPasswd.StartTime = "2018-01-01 00:00:00";
        tempPasswd.EndTime = "2019-01-01 00:00:00";
        tempPasswd.VaildNum = 0;

        initView();
    }

    private void initView() {
        XTitleBar title = (XTitleBar) findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        pwdView = (PasswordView) findViewById(R.id.pwd_view);
        validTimeLl = (LinearLayout) findViewById(R.id.valid_time_ll);
        invalidTimeLl = (LinearLayout) findViewById(R.id.invalid_time_ll);
        validTimeTv = (TextView) findViewById(R.id.valid_time);
        invalidTimeTv = (TextView) findViewById(R.id.invalid_time);
        validCountEt = (EditText) findViewById(R.id.valid_count);
        btnOk = (BtnColorBK) findViewById(R.id.ok);

        validTimeLl.setOnClickListener(this);
        invalidTimeLl.setOnClickListener(this);
        pwdView.setPasswordListener(pwdLns);
        // setFlags replaces every paint flag with underline only, which clears anti-aliasing, so
        // it is turned back on below.
        validTimeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        invalidTimeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        validTimeTv.getPaint().setAntiAlias(true);
        invalidTimeTv.getPaint().setAntiAlias(true);
        numberPickDialog = new DateNumberPickDialog();
        numberPickDialog.setOnDatePickerListener(datePickerListener);

        btnOk.setOnClickListener(this);
        validCountEt.addTextChangedListener(editWatchewr);
    }

    @Override
    protected void createWeakResult(boolean isSuccess) {
        // Loads the current config whatever isSuccess holds.
        presenter.getConfig(devId, chn);
    }

    @Override
    protected void restartWeakResult(boolean isSuccess) {
        super.restartWeakResult(isSuccess);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.ok:
                if (checkData()) {
                    // checkData has already rejected an empty count, and the text watcher clamps
                    // typed values into 1..60000.
                    tempPasswd.VaildNum = Integer.parseInt(validCountEt.getText().toString());
                    presenter.saveConfig(devId, chn, tempPasswd);
                }
                break;
            case R.id.valid_time_ll:
                if (!numberPickDialog.isAdded()) {
                    numberPickDialog.setSeq(VALID_TIME);
                    // The picker opens at the current start time; timeStr2array yields year,
                    // month, day, hour and minute at indices 0 to 4.
                    int[] time = TimeUtil.timeStr2array(tempPasswd.StartTime);
                    numberPickDialog.setTimes(time[0], time[1], time[2], time[3], time[4]);
                    numberPickDialog.show(getSupportFragmentManager(), "numberPickDialog");
                }
                break;
            case R.id.invalid_time_ll:
                if (!numberPickDialog.isAdded()) {
                    numberPickDialog.setSeq(INVALID_TIME);
                    int[] endTime = TimeUtil.timeStr2array(tempPasswd.EndTime);
                    numberPickDialog.setTimes(endTime[0], endTime[1], endTime[2], endTime[3], endTime[4]);
                    numberPickDialog.show(getSupportFragmentManager(), "numberPickDialog");
                }
                break;
        }
    }

    private TextWatcher editWatchewr = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is left alone so the user can clear the field and type again.
            if (!TextUtils.isEmpty(s.toString())) {
                int num = Integer.parseInt(s.toString());
                if (num <= 0) {
                    // The watcher is removed around setText so the replacement text does not
                    // re-enter this method. For example, typing 0 becomes "1" and 70000 becomes
                    // "60000".
                    validCountEt.removeTextChangedListener(editWatchewr);
                    validCountEt.setText("1");
                    validCountEt.addTextChangedListener(editWatchewr);
                }
                if (num > 60000) {
                    validCountEt.removeTextChangedListener(editWatchewr);
                    validCountEt.setText("60000");
                    validCountEt.addTextChangedListener(editWatchewr);
                }
            }
        }
    };

    private PasswordView.PasswordListener pwdLns = new PasswordView.PasswordListener() {
        @Override
        public void passwordChange(String changeText) {

        }

        // The password is stored only once every digit is entered, so partial input never reaches
        // the bean.
        @Override
        public void passwordComplete(String pwd) {
            tempPasswd.Passwd = pwd;
        }

        @Override
        public void keyEnterPress(String password, boolean isComplete) {
            // The Enter key acts as the OK button, so the same checkData validation runs.
            btnOk.performClick();
        }
    };

    /**
     * Requires a complete password, a count and both times, then requires the start to be strictly
     * earlier. Days are compared first with getDays, and seconds with getSeconds only when the
     * days are equal. An end equal to the start fails both strict tests and gets the too-early
     * toast.
     */
    private boolean checkData() {
        if (!pwdView.isInputComplete() || TextUtils.isEmpty(validCountEt.getText().toString()) ||
                TextUtils.isEmpty(tempPasswd.StartTime) || TextUtils.isEmpty(tempPasswd.EndTime)) {
            Toast.makeText(this, FunSDK.TS("Input_Not_Complete"), Toast.LENGTH_LONG).show();
            return false;
        }

        int[] valid = TimeUtil.timeStr2array(tempPasswd.StartTime);
        int[] invalid = TimeUtil.timeStr2array(tempPasswd.EndTime);
        if(TimeUtil.getDays(valid)<TimeUtil.getDays(invalid)) return true;
        if (TimeUtil.getDays(valid) == TimeUtil.getDays(invalid) &&
                TimeUtil.getSeconds(valid)<TimeUtil.getSeconds(invalid)) return true;

        Toast.makeText(this,FunSDK.TS("config_failure_closetime_too_early"), Toast.LENGTH_LONG).show();
        return false;
    }

    private DateNumberPickDialog.OnDatePickerListener datePickerListener = new DateNumberPickDialog.OnDatePickerListener() {
        @Override
        public void onTimePicked(String year, String month, String day, String hour, String minute, int seq) {
            if (seq == VALID_TIME) {
                // The bean keeps the timeArray2str(true) form for the device, while the label
                // shows the timeArray2str(false) form.
                tempPasswd.StartTime = TimeUtil.timeArray2str(true, new String[]{year, month, day, hour, minute});
                validTimeTv.setText(TimeUtil.timeArray2str(false, new String[]{year, month, day, hour, minute}));
            } else if (seq == INVALID_TIME) {
                tempPasswd.EndTime = TimeUtil.timeArray2str(true, new String[]{year, month, day, hour, minute});
                invalidTimeTv.setText(TimeUtil.timeArray2str(false, new String[]{year, month, day, hour, minute}));
            }
        }
    };

    @Override
    public TempPwdContract.Presenter createPresenter() {
        return new TempPwdPresenter(this,this);
    }

    @Override
    public void onUpdateData(DoorLockBean.TempPasswdBean tempPasswd) {
        // 如果没有可配置的临时密码  生成一个模拟的值
        if(tempPasswd==null){
            DoorLockBean.TempPasswdBean fake = new DoorLockBean.TempPasswdBean();
            Calendar calendar = Calendar.getInstance();
            fake.VaildNum = 0;
            fake.Passwd = "";
            fake.StartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
            calendar.setTimeInMillis(calendar.getTimeInMillis()+3600*1000);
            fake.EndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
            tempPasswd = fake;
        }

        this.tempPasswd = tempPasswd;
        pwdView.setPassword(""+tempPasswd.Passwd);
        // Setting the text fires the count watcher, so a loaded count of 0 is shown as "1".
        validCountEt.setText(""+tempPasswd.VaildNum);
        // Stored strings go through an array and back to get the same label form the picker
        // callback produces.
        String validTime = TimeUtil.timeArray2str(false,TimeUtil.timeStr2array(tempPasswd.StartTime));
        String invalidTime = TimeUtil.timeArray2str(false,TimeUtil.timeStr2array(tempPasswd.EndTime));
        validTimeTv.setText(validTime);
        invalidTimeTv.setText(invalidTime);
    }

    @Override
    public void onSaveSuccess() {
        Toast.makeText(this,FunSDK.TS("Save_Success"),Toast.LENGTH_LONG).show();
        // 分享功能
        String shareText = FunSDK.TS("Temporary_Password")+":"+tempPasswd.Passwd+"\n" +
                        FunSDK.TS("Start_Time_Of_Effective_Period")+":"+validTimeTv.getText() + "\n" +
                        FunSDK.TS("End_Time_Of_Effective_Period")+":" +invalidTimeTv.getText() + "\n" +
                        FunSDK.TS("Effective_Count")+":"+validCountEt.getText();
        ShareToPlatform.getInstance(this).shareWeb1(shareText);
    }
}
