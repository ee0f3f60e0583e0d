/*
 * Lets the user add a device by typing or pasting a serial number, or by scanning a QR code, then
 * registers it through FunSDK. The text watcher and the scan result fill the SnEditText, which
 * holds the serial, password and type, and keep the type spinner in step with it. addDevice builds
 * an SDBDeviceInfo from that state and calls SysAddDevice. OnFunSDKResult handles the reply for
 * 5004 and then for 5009. mDevInfo is shared across these steps, so addDevice must run before
 * either result arrives.
 */
package com.sydevia.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.dtr.zxing.activity.CaptureActivity;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BasePermissionActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.XUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.widget.SnEditText;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("deprecation")
public class SnAddDevActivity extends BasePermissionActivity {
    private XTitleBar mTitle;
    private SnEditText mEtSn;
    private ImageView mIvScan;
    private Spinner mDevTypeSp;
    /**
     * Set only by the text watcher from XUtils.isSn. addDevice refuses to send while it is false.
     */
    private boolean isEnableOk;
    private View RootView;
    /**
     * Set once case 5004 succeeds. onDestroy reads it to send the flag-2 update broadcast.
     */
    private boolean mIsAddSuccess;
    /**
     * Filled from the scan dialog's name field. While it stays empty, addDevice names the device
     * after its serial.
     */
    private String mDevName = "";
    /**
     * Built on the first good scan and reused by later scans, together with its inflated view.
     */
    private AlertDialog dialog;
    private View view;
    /**
     * Created by addDevice and read again by both result cases and by onDestroy.
     */
    private SDBDeviceInfo mDevInfo;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sn_add_device);
        initView();
        initData();
        playSound(R.raw.input, FunSDK.TS("input_en"), "Please input device serial number or paste device information code");
    }

    private void initView() {
        RootView = findViewById(R.id.layoutRoot);
        mTitle = (XTitleBar) findViewById(R.id.sn_add_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mEtSn = (SnEditText) findViewById(R.id.edit_serial);


        mIvScan = (ImageView) findViewById(R.id.scan_btn);
        mDevTypeSp = (Spinner) findViewById(R.id.dev_type_sp);
        // Selecting a type styles the chosen item and pushes the selected value into the edit
        // field. Later adds then use the user's choice.
        mDevTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                                       int position, long id) {
                TextView tv = (TextView) itemView;
                tv.setTextColor(getResources().getColor(com.ui.libs.R.color.white));
                tv.setTextSize(12.0f);
                // Reads the mapped value from devTypeValuelist, not the position. Position 4
                // yields 21.
                int devType = GetIntValue(R.id.dev_type_sp);
                mEtSn.setType(devType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.add_device).setOnClickListener(this);
        mIvScan.setOnClickListener(this);
        mEtSn.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (mEtSn.isInvalid()) {
                    // The add button only becomes usable when the whole current text passes
                    // XUtils.isSn.
                    isEnableOk = XUtils.isSn(s.toString());
                    // 286457857 is not among the spinner values, so that type shows the entry
                    // valued 21. Any other type selects its own entry.
                    SetValue(R.id.dev_type_sp, mEtSn.getType() == 286457857
                            ? 21 : mEtSn.getType());
                } else {
                    Toast.makeText(SnAddDevActivity.this,
                            FunSDK.TS("Msg_Code_Invalid"), Toast.LENGTH_LONG)
                            .show();
                    // Said once: what is typed next is checked again.
                    mEtSn.setInvalid(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ViewTreeObserver viewTreeObserver = RootView.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        RootView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        int width = mEtSn.getMeasuredWidth();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mEtSn
                                .getLayoutParams();
                        // Pins the field's layout width to the width it was first measured at,
                        // before the translated hint is set.
                        params.width = width;
                        mEtSn.setHint(FunSDK.TS("input_add_device"));
                    }
                });
    }

    private void initData() {
        // Labels and values below are parallel arrays of 14 entries each, paired by index. For
        // example, DEV_DOORLOCK maps to 286326823.
        String[] devTypelist = new String[]{
                FunSDK.TS("DEV_MONITOR"),
                FunSDK.TS("DEV_ROBOT"),
                FunSDK.TS("DEV_FISH_FUN"),
                FunSDK.TS("DEV_UFO"),
                FunSDK.TS("DEV_IDR"),
                FunSDK.TS("DEV_BULLET"),
                FunSDK.TS("DEV_DRUM"),
                FunSDK.TS("DEV_CAMERA"),
                FunSDK.TS("DEV_PEEPHOLE"),
                FunSDK.TS("DEV_LOW_POWER"),
                FunSDK.TS("DEV_DOORLOCK"),
                FunSDK.TS("DEV_BULLET_EG"),
                FunSDK.TS("DEV_BULLET_EC"),
                FunSDK.TS("DEV_BULLET_EB")
        };

        int[] devTypeValuelist = new int[]{
                0, 7, 17, 20, 21, 22, 23, 24, 26,
                285409282,
                286326823,
                288423976,
                288423977,
                288423984};

        InitSpinnerText(R.id.dev_type_sp, devTypelist, devTypeValuelist);
        // Selects value 0, the first entry, as the default type.
        SetValue(R.id.dev_type_sp, 0);

        // A serial handed over through DataCenter is applied once, then cleared so a later visit
        // does not reuse it. setText also runs the text watcher, which validates it.
        if (DataCenter.Instance().mTurnToAddDevSN != null && XUtils.isSn(DataCenter.Instance().mTurnToAddDevSN)) {
            mEtSn.setText(DataCenter.Instance().mTurnToAddDevSN);
            DataCenter.Instance().mTurnToAddDevSN = null;
        }
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.add_device:
                addDevice();
                break;
            case R.id.scan_btn:
                // The camera is opened only from permissionGranted, after this check grants the
                // permission.
                checkPermission(FunSDK.TS("No_Permission_CAMERA"), Manifest.permission.CAMERA);
                break;

            default:
                break;
        }

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5004: {
                // A negative arg1 is an error code. The loading dialog is closed and the error is
                // shown without marking success.
                if (msg.arg1 < 0) {
                    getLoadingDlg().dismiss();
                    // For these two codes only, a MessageEvent carrying the serial is also posted
                    // before the error is shown.
                    if (msg.arg1 == -604101 || msg.arg1 == -99992 ) {
                        EventBus.getDefault().post(new MessageEvent(1, G.ToString(mDevInfo.st_0_Devmac)));
                    }

                    ErrorManager.Instance().ShowError(msg.what, msg.arg1,
                            ex.str, false);
                    return 0;
                }
                mIsAddSuccess = true;
                // The add succeeded, so the device state is queried next. The loading dialog stays
                // open until case 5009.
                FunSDK.SysGetDevState(GetId(), G.ToString(mDevInfo.st_0_Devmac), 0);
                break;
            }

            case 5009: {
                getLoadingDlg().dismiss();
                // A positive arg1 marks the device online. Zero or a negative value marks it
                // offline.
                mDevInfo.isOnline = msg.arg1 > 0;
                DataCenter.Instance().GetDevList().add(mDevInfo);
                // Stores the password taken from the scan, or held by the edit field, as the local
                // password for user admin.
                FunSDK.DevSetLocalPwd(G.ToString(mDevInfo.st_0_Devmac), "admin", mEtSn.getDevPsd());
                Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT)
                        .show();
                Intent r_intent = new Intent("com.sydevia.update_device");
                r_intent.putExtra("device_sn",
                        G.ToString(mDevInfo.st_0_Devmac));
                // Flag 0 goes with this broadcast. onDestroy later sends flag 2 for the same
                // serial.
                r_intent.putExtra("device_update_flag", 0);
                r_intent.putExtra("device_type",
                        mDevInfo.st_7_nType);
                sendBroadcast(r_intent);
                openActivity(MainActivity.class);
                break;
            }

            default:
                break;
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked. Any RESULT_OK is treated as a scan from
        // CaptureActivity.
        switch (resultCode) {
            case RESULT_OK:
                String result = data.getStringExtra("result");
                // The decoded text is comma separated. Field 0 is the serial, field 2 the
                // password, field 3 the type, and field 4 a time in seconds.
                String mInfo = FunSDK.DecDevInfo((result));
                String[] strs = mInfo.split(",");
                //判断是否超时
                if (strs.length >= 5) {
                    if(XUtils.isInteger(strs[4])) {
                        long nowTimes = System.currentTimeMillis() / 1000;
                        long oldTimes = Long.parseLong(strs[4]);
                        // Codes older than 1800 seconds (0.5 × 60 × 60, so 30 minutes) are
                        // rejected. With now = 10000 and field 4 = 8000, the difference is 2000,
                        // so the code is refused.
                        if (nowTimes - oldTimes > 0.5 * 60 * 60) {
                            Toast.makeText(this, FunSDK.TS("Msg_Code_Invalid"), Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }

                if (TextUtils.isEmpty(mInfo) || !XUtils.isSn(strs[0])) {
                    Toast.makeText(this, FunSDK.TS("sn_invalid"),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                mEtSn.setDevSn(strs[0]);
                // Password and type are read only when at least four fields are present. Otherwise
                // the edit field keeps its earlier values.
                if (strs.length >= 4) {
                    mEtSn.setDevPsd(strs[2]);
                    mEtSn.setType(Integer.parseInt(strs[3]));
                }
                mEtSn.setText(strs[0]);
                SetValue(R.id.dev_type_sp, mEtSn.getType() == 286457857
                        ? 21 : mEtSn.getType());
                // The type is fixed by the scanned code, so the spinner is locked.
                mDevTypeSp.setEnabled(false);
                if (dialog == null) {
                    view = LayoutInflater.from(this).inflate(R.layout.sn_add_device_dialog, null);
                    InitItemLaguage((ViewGroup) view);
                    dialog = new AlertDialog.Builder(this)
                            .setView(view)
                            .create();

                    // OK copies the typed name into mDevName for addDevice before closing the
                    // dialog.
                    view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                mDevName = ((EditText) view.findViewById(R.id.device_name)).getText().toString();
                                dialog.dismiss();
                            }
                        }
                    });
                    // Back and outside taps cannot dismiss it, so only OK closes it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }
                ((TextView) view.findViewById(R.id.show_sn)).setText(mInfo.split(",")[0]);
                ((EditText) view.findViewById(R.id.device_name)).setText(mInfo.split(",")[0]);
                dialog.show();
                break;
            default:
                break;
        }
    }

    private void addDevice() {
        // 未输入设备名称时以序列号为名称
        if (!isEnableOk) {
            Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_SHORT).show();
        } else {
            getLoadingDlg().show("");
            // A fresh record is built on each press, so earlier attempts leave nothing behind.
            mDevInfo = new SDBDeviceInfo();
            G.SetValue(mDevInfo.st_0_Devmac,
                    GetStringValue(R.id.edit_serial));
            G.SetValue(mDevInfo.st_4_loginName, "admin");
            if (mDevName.equals("")) {
                // Copies the serial buffer into the name field, so the name equals the serial.
                G.SetValue(mDevInfo.st_1_Devname, mDevInfo.st_0_Devmac);
            } else {
                G.SetValue(mDevInfo.st_1_Devname, mDevName);
            }
            G.SetValue(mDevInfo.st_5_loginPsw, mEtSn.getDevPsd());
            // The type comes from the edit field, which the spinner and the scan keep updated.
            mDevInfo.st_7_nType = mEtSn.getType();
            FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo), "", "", 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only after case 5004 succeeded, which also means mDevInfo was set by addDevice.
        if (mIsAddSuccess) {
            Intent r_intent = new Intent("com.sydevia.update_device");
            r_intent.putExtra("device_sn",
                    G.ToString(mDevInfo.st_0_Devmac));
            r_intent.putExtra("device_update_flag", 2);
            sendBroadcast(r_intent);
        }
    }

    @Override
    protected void permissionResult(boolean isSuccess, Permission permission) {

    }

    @Override
    protected void permissionGranted(Permission permission) {
        Intent it = new Intent(this, CaptureActivity.class);
        // Request code 1. onActivityResult ignores it and switches on the result code.
        startActivityForResult(it, 1);
    }

    @Override
    protected void permissionForbidden(Permission permission) {

    }
}
