/*
 * Lets the user give the device a display name, writes it to the device's video overlay, then
 * returns to MainActivity. On open it requests the AVEnc.VideoWidget config, and OnFunSDKResult
 * parses the reply and then asks for the ChannelTitle list. On OK the name goes into the widget
 * config, and each successful reply triggers the next step: sending the ChannelTitle list, then
 * the preview text rendered as pixels as TitleDot, then, if the name changed, editDevInfo. Most
 * failed steps, and missing config, end in toNextActivity.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;

import java.util.List;

/**
 * 进入界面设置设备显示名称
 */
public class SetDevNameActivity extends BaseActivity {

    /**
     * Name shown at start, taken from DataCenter's snName; the device-info update is skipped when
     * the final name equals it.
     */
    private String mDefaultName;
    private XTitleBar mTitle;
    private EditText mEtName;
    private ButtonCheck mBcDelete;
    private BtnColorBK mBtnOk;
    /**
     * Source of the overlay bitmap: setOSDName sets its text and width, and its pixels are sent as
     * TitleDot.
     */
    private TextView mTvOSD;
    /**
     * Parses replies and builds outgoing JSON; getObj returns the object from the last successful
     * getDataObj.
     */
    private HandleConfigData<Object> mConfigData;
    private VideoWidgetBean mVideoWidgetBean;
    /**
     * Channel titles read from the device; index 0 receives the new name.
     */
    private List<String> mChannelTitleInfo;
    private SDK_TitleDot mTitleDot;
    /**
     * True until the first ChannelTitle reply is parsed, so later ChannelTitle replies are treated
     * as answers to the write.
     */
    private boolean isGetConfig = true;
    /**
     * Name confirmed with OK, kept for the later reply steps.
     */
    private String name;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_devname);
        initView();
        initListener();
    }

    private void initView() {
        mDefaultName = DataCenter.Instance().snName;
        mTitle = (XTitleBar) findViewById(R.id.devname_title);

        mEtName = (EditText) findViewById(R.id.dev_name);
        mBcDelete = (ButtonCheck) findViewById(R.id.delete_input);
        mEtName.setText(mDefaultName);
        mBtnOk = (BtnColorBK) findViewById(R.id.ok_btn);
        mTvOSD = (TextView) findViewById(R.id.osd_tv);
        mConfigData = new HandleConfigData<>();
        // The reply is handled in OnFunSDKResult; until it and the ChannelTitle reply are parsed,
        // OK skips the device update.
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "AVEnc.VideoWidget", 1024, 0, 5000, 0);
    }

    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                // 返回主界面
                openActivity(MainActivity.class);
                MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
            }
        });
        mBcDelete.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {

            @Override
            public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
                // Only clears the input; the name is checked when OK is pressed.
                mEtName.setText("");
                return false;
            }
        });
        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.ok_btn:
                name = mEtName.getText().toString();
                // Double quotes and backslashes are stripped before the name is placed into the
                // JSON sent to the device; for example a"b becomes ab.
                name = name.replace("\"","").replace("\\","");
                if (XUtils.isEmpty(name)) {
                    Toast.makeText(this, FunSDK.TS("devname_null"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // If either config read has not succeeded, there is nothing to write, so the
                // screen moves on without renaming.
                if (mVideoWidgetBean == null || mChannelTitleInfo == null) {
                    toNextActivity();
                    return;
                }
                mVideoWidgetBean.getChannelTitle().setName(name);
                APP.ShowWait();
                // The preview is updated now so its pixels are ready when the TitleDot step runs.
                setOSDName(name);
                FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "AVEnc.VideoWidget", mConfigData.getSendData(getFullName("AVEnc.VideoWidget"), mVideoWidgetBean), 0, 5000, 0);
                break;
        }
    }

    /**
     * Finds the first device-list entry whose st_0_Devmac equals the current device id and writes
     * the new name to it through SysChangeDevInfo. If the list is empty or nothing matches, it
     * moves on at once; after sending, it returns without navigating and leaves that to
     * OnFunSDKResult.
     */
    public void editDevInfo(String devName) {
        List<SDBDeviceInfo> list = DataCenter.Instance().GetDevList();
        if (list == null || list.isEmpty()) {
            toNextActivity();
            return;
        }
        SDBDeviceInfo devInfo = null;
        for (SDBDeviceInfo deviceInfo : list) {
            if (deviceInfo == null)
                continue;
            if (!GetCurDevId().equals(G.ToString(deviceInfo.st_0_Devmac)))
                continue;
            devInfo = deviceInfo;
            break;
        }
        if (devInfo != null) {
            G.SetValue(devInfo.st_1_Devname, devName);
            FunSDK.SysChangeDevInfo(GetId(), G.ObjToBytes(devInfo), "", "", 0);
            return;
        }
        toNextActivity();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
    	System.out.println("msg.what-->" + msg.what + "msg.arg1-->" + msg.arg1);
        switch (msg.what) {
            // Moves on to MainActivity whatever msg.arg1 reports.
            case 5005:
                toNextActivity();
                break;
            case 5128:
                // A negative arg1, missing data, another config name or an unparsable body leaves
                // mVideoWidgetBean null, so OK later skips the rename.
                if (msg.arg1 < 0 || ex.pData == null || !"AVEnc.VideoWidget".equals(ex.str)
                        || !mConfigData.getDataObj(G.ToString(ex.pData), VideoWidgetBean.class)) {
                    break;
                }
                mVideoWidgetBean = (VideoWidgetBean) mConfigData.getObj();
                // With the widget config in hand, the channel title list is requested next; its
                // reply is handled in the ChannelTitle branch below while isGetConfig is still
                // true.
                FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1048, "ChannelTitle", -1, 5000, null, -1, 0);
                break;
            case 5129:
                APP.DismissWait();
                // A failed widget write ends the flow without further steps.
                if (msg.arg1 < 0 || ex.pData == null) {
                    toNextActivity();
                    return 0;
                }
                if ("AVEnc.VideoWidget".equals(ex.str)) {
                    if (mChannelTitleInfo == null) {
                        break;
                    }
                    // Only channel 0 gets the new name before the list is sent back; the reply
                    // again reaches the ChannelTitle branch, now with isGetConfig false.
                    mChannelTitleInfo.set(0, name);
                    FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1048, "ChannelTitle", -1, 5000, mConfigData.getSendData("ChannelTitle", mChannelTitleInfo).getBytes(), -1,
                            0);
                }
                break;
            case 5131:
                if ("ChannelTitle".equals(ex.str)) {
                    // The first ChannelTitle reply is the read: the list is stored and the preview
                    // shows the device's current title.
                    if (isGetConfig) {
                        if (msg.arg1 >= 0 && ex.pData != null
                                && mConfigData.getDataObj(G.ToString(ex.pData), String.class)) {
                            mChannelTitleInfo = (List<String>) mConfigData.getObj();
                            isGetConfig = false;
                            setOSDName(mChannelTitleInfo.get(0));
                        }
                    } else {
                        if (msg.arg1 < 0) {
                            toNextActivity();
                            break;
                        }
                        // After the title write succeeds, the preview view is turned into a pixel
                        // buffer; a null buffer ends handling of this reply.
                        byte[] dotBuf = XUtils.getPixelsToDevice(mTvOSD);
                        if (dotBuf == null) {
                            break;
                        }
                        if (mTitleDot == null) {
                            // Created once and reused; width and height are refreshed each time
                            // because setOSDName may have resized the view.
                            mTitleDot = new SDK_TitleDot(mTvOSD.getWidth(), mTvOSD.getHeight());
                        }
                        G.SetValue(mTitleDot.st_3_pDotBuf, dotBuf);
                        mTitleDot.st_0_width = (short) mTvOSD.getWidth();
                        mTitleDot.st_1_height = (short) mTvOSD.getHeight();
                        FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1050, "TitleDot", 1024, 5000, G.ObjToBytes(mTitleDot),
                                -1, 0);
                    }
                } else if (ex.str.equals("TitleDot")) {
                    if (msg.arg1 < 0) {
                        toNextActivity();
                        return 0;
                    }
                    // An unchanged name skips the local device-info update.
                    if (name.equals(mDefaultName)) {
                        toNextActivity();
                        return 0;
                    }
                    editDevInfo(name);
                }
                break;
        }
        return 0;
    }

    /**
     * 去到下一个界面
     */
    private void toNextActivity() {
        Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
        openActivity(MainActivity.class);
        MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
    }

    /**
     * Sets the preview text and sizes the view to the text width rounded up to a multiple of 8.
     * For example, a measured 53.4 gives (int) 53 % 8 = 5, so the width becomes (int)(53.4 + 3) =
     * 56, while 48.0 stays 48.
     */
    private void setOSDName(String name) {
        mTvOSD.setText(name);
        float fontWidth = mTvOSD.getPaint().measureText(name);
        // 宽度对齐到8的倍数
        int reach = (int) fontWidth % 8;
        if (reach != 0) {
            mTvOSD.setWidth((int) (fontWidth + 8 - reach));
        } else {
            mTvOSD.setWidth((int) fontWidth);
        }
        // A new layout pass is requested so the resized view has its new size before its pixels
        // and dimensions are read.
        findViewById(R.id.osd_tv).requestLayout();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is opened and the stack unwound to it, as
        // the title's back button does.
        super.onBackPressed();
        openActivity(MainActivity.class);
        MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
    }
}
