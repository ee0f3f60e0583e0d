/*
 * Shows and edits a device's basic settings: its name (also drawn as an on-screen title), its
 * auto-sleep time and two per-device local switches. Loading is a chain of SDK requests whose
 * replies all arrive in OnFunSDKResult: the VideoWidget config, then the channel titles, then the
 * shutdown config. Renaming runs a longer chain. It saves the VideoWidget config, writes the
 * channel titles, uploads the title text as a pixel bitmap, then renames the local device record.
 * Each step is started from the previous step's reply, so a failed step (negative arg1) ends the
 * chain.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.XUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.fragment.IDRSelectRingFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IDRBasicSettingActivity extends IDRBaseActivity implements ModifyNameDlg.OnSetDevNameListener, AdapterView.OnItemSelectedListener {
    private XTitleBar mTitle;
    private ListSelectItem mItemModifyDevName;
    private ListSelectItem mItemRings;
    private CheckBox mCheckBoxShock;
    private CheckBox mCheckBoxTalkMode;
    /**
     * Spinner labels; their numeric part (the text with "s" removed) is the ShutDownMode value
     * sent to the device, and their order matches the spinner positions given to InitSpinnerText.
     */
    private String[] sleepArray = {"15s", "30s"};

    private ModifyNameDlg mModifyDlg;
    /**
     * The whole System.ManageShutDown reply, kept and edited in place by the spinner and later
     * sent back unchanged apart from ShutDownMode.
     */
    private JSONObject mAutoSleepObject;
    private VideoWidgetBean mVideoWidgetBean;
    /**
     * Shared helper that parses every JSON reply and builds every JSON payload; getObj returns
     * whatever the last successful getDataObj parsed.
     */
    private HandleConfigData<Object> mConfigData;
    /**
     * Channel title strings read from the device; index 0 is the one shown and renamed here.
     */
    private List<String> mChannelTitleInfo;
    /**
     * Reused on every rename; it is created once from the view size, then only its width, height
     * and dot buffer are refreshed.
     */
    private SDK_TitleDot mTitleDot;
    /**
     * True until the first ChannelTitle reply has been handled. It tells the initial read apart
     * from the acknowledgement of a later write.
     */
    private boolean isGetConfig = true;
    private TextView mTvOSD;

    @Override
    public void initActivity() {
        setContentView(R.layout.activity_idr_basic_setting);
        initView();
        initData();
    }

    private void initData() {
        mConfigData = new HandleConfigData<Object>();
    }

    /**
     * Starts the loading chain by requesting the VideoWidget config; the reply comes back as 5128.
     */
    @Override
    protected void createWeakResult(boolean isSuccess) {
        getLoadingDlg().show();
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(),
                "AVEnc.VideoWidget", 1024, 0, 5000, 0);
    }

    private void initView() {

        mTitle = (XTitleBar) findViewById(R.id.basic_set_title);
        mTvOSD = (TextView)findViewById(R.id.osd_tv);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                finish();
            }
        });

        mItemModifyDevName = (ListSelectItem) findViewById(R.id.itemModifyDevName);
        mItemModifyDevName.setOnClickListener(this);

        mItemRings = (ListSelectItem) findViewById(R.id.itemRings);
        mItemRings.setOnClickListener(this);

        mCheckBoxShock = (CheckBox) findViewById(R.id.checkBoxShock);
        mCheckBoxShock.setChecked(Define.getCallShock(this, this.GetCurDevId()));
        mCheckBoxShock.setOnClickListener(this);

        mCheckBoxTalkMode = (CheckBox) findViewById(R.id.talk_mode_switch);
        mCheckBoxTalkMode.setChecked(Define.getTalkMode(this, this.GetCurDevId()));
        mCheckBoxTalkMode.setOnClickListener(this);
        // The values 0 and 1 are the spinner positions for sleepArray's two entries.
        InitSpinnerText(R.id.sleep_time, sleepArray, new int[] {0, 1 });
        ((Spinner)findViewById(R.id.sleep_time)).setOnItemSelectedListener(this);
        ((XTitleBar) findViewById(R.id.basic_set_title)).setRightTvClick(new com.ui.controls.XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Only the sleep setting is saved here; a new name is sent as soon as the rename
                // dialog confirms it.
                saveConfig();
            }
        });
    }

    /**
     * Handles every SDK reply for this screen and starts the next request of whichever chain is
     * running. A negative arg1 shows the error and stops there, so no later step is sent.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.arg1 < 0) {
            getLoadingDlg().dismiss();
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
            return 0;
        }

        switch (msg.what) {
            // device info changed
            case 5005:
                // Last step of the rename chain: the local device record has been changed, so
                // subscribers are told with event code 2 and the device id.
                EventBus.getDefault().post(new MessageEvent(2, GetCurDevId()));
                getLoadingDlg().dismiss();
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                break;
            // config fetched
            case 5128:
                if (ex.pData != null) {
                    if ("AVEnc.VideoWidget".equals(ex.str)) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData),
                                VideoWidgetBean.class)) {
                            mVideoWidgetBean = (VideoWidgetBean) mConfigData.getObj();
                            // Next loading step: read the channel titles; the reply is a 5131
                            // "ChannelTitle" handled while isGetConfig is still true.
                            FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1048, "ChannelTitle", -1, 5000, null, -1, 0);
                        } else {
                            getLoadingDlg().dismiss();
                            Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else if ("System.ManageShutDown".equals(ex.str)) {
                        // Keeping the whole object lets saveConfig send back the same structure
                        // with only ShutDownMode changed.
                        mAutoSleepObject = JSON.parseObject(G.ToString(ex.pData));
                        if (mAutoSleepObject.get("System.ManageShutDown") != null) {
                            int sleepTime = ((JSONObject) mAutoSleepObject.get("System.ManageShutDown")).getInteger("ShutDownMode");
                            // For example, ShutDownMode 30 matches "30s" at index 1 and selects
                            // it. A value matching no entry leaves the spinner at its current
                            // position.
                            for (int i = 0; i < sleepArray.length; i++) {
                                if (Integer.parseInt(sleepArray[i].replace("s", "")) == sleepTime) {
                                    ((Spinner)findViewById(R.id.sleep_time)).setSelection(i);
                                    break;
                                }
                            }
                            // End of the loading chain.
                            LoadingDialog.getInstance(this).dismiss();
                        } else {
                            LoadingDialog.getInstance(this).dismiss();
                            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                break;
            // config saved
            case 5129:
                if ("AVEnc.VideoWidget".equals(ex.str)) {
                    if (mChannelTitleInfo != null) {
                        // Only channel 0 takes the new name; any other channel titles are sent
                        // back as read.
                        mChannelTitleInfo.set(0, mItemModifyDevName.getRightText());
                        // Writes the titles with the same command code used to read them; the
                        // reply is a 5131 "ChannelTitle" with isGetConfig already false, which
                        // triggers the bitmap upload below.
                        FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1048, "ChannelTitle", -1, 5000, mConfigData.getSendData("ChannelTitle", mChannelTitleInfo).getBytes(), -1, 0);
                    } else {
                        getLoadingDlg().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();

                    }
                } else if ("System.ManageShutDown".equals(ex.str)) {
                    // End of the sleep-save path; the screen closes once the device accepts it.
                    LoadingDialog.getInstance(this).dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            // device command answered
            case 5131:
                if ("ChannelTitle".equals(ex.str)) {
                    // The first ChannelTitle reply carries the titles to read. Later ones only
                    // acknowledge a write and move on to the title bitmap.
                    if (isGetConfig) {
                        if (ex.pData != null) {
                            if (mConfigData.getDataObj(G.ToString(ex.pData), String.class)) {
                                // Parsed with String as element type, so the result is used as a
                                // list of title strings.
                                mChannelTitleInfo = (List) mConfigData.getObj();
                                if (mChannelTitleInfo != null) {
                                    getLoadingDlg().dismiss();
                                    mItemModifyDevName.setRightText(mChannelTitleInfo.get(0));
                                    setOSDName(mChannelTitleInfo.get(0));
                                }
                                // Cleared before the next request so that any later ChannelTitle
                                // reply is treated as a write acknowledgement.
                                isGetConfig = false;
                                // Last loading request; the reply is a 5128 for
                                // System.ManageShutDown.
                                FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "System.ManageShutDown", 1024, -1, 5000, 0);
                            } else {
                                getLoadingDlg().dismiss();
                                Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } else {
                            getLoadingDlg().dismiss();
                            Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        // The OSD text view, already resized by setOSDName, is rendered to device
                        // pixel data. If that yields null, nothing is sent and the rename chain
                        // ends here.
                        byte[] bytes = XUtils.getPixelsToDevice(mTvOSD);
                        if (bytes != null) {
                            if (mTitleDot == null) {
                                mTitleDot = new SDK_TitleDot(mTvOSD.getWidth(), mTvOSD.getHeight());
                            }
                            G.SetValue(mTitleDot.st_3_pDotBuf, bytes);
                            mTitleDot.st_0_width = (short) mTvOSD.getWidth();
                            mTitleDot.st_1_height = (short) mTvOSD.getHeight();
                            // The reply comes back as a 5131 "TitleDot", which triggers the local
                            // rename.
                            FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1050, "TitleDot", 1024, 5000, G.ObjToBytes(mTitleDot), -1, 0);
                        }
                    }
                } else if(ex.str.equals("TitleDot")){
                    // Without a local device record there is nothing to rename, so the chain ends
                    // here with only the loading dialog dismissed.
                    SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo(this.GetCurDevId());
                    if(devInfo == null) {
                        getLoadingDlg().dismiss();
                        return 0;
                    }
                    G.SetValue(devInfo.st_1_Devname, mItemModifyDevName.getRightText());
                    // The reply arrives as 5005, the final success step.
                    FunSDK.SysChangeDevInfo(GetId(), G.ObjToBytes(devInfo), "", "", 0);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.itemModifyDevName:
                // The dialog starts from the name currently shown and calls back onSetDevName when
                // confirmed.
                mModifyDlg = new ModifyNameDlg(this, mItemModifyDevName.getRightText());
                mModifyDlg.setDevNameListener(this);
                mModifyDlg.show();
                break;
            case R.id.itemRings:
                IDRSelectRingFragment selectRingFragment = new IDRSelectRingFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, selectRingFragment)
                        .addToBackStack(IDRSelectRingFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.checkBoxShock:
                // Both switches are stored locally per device id; no device request is made.
                Define.putCallShock(this, GetCurDevId(), mCheckBoxShock.isChecked());
                break;
            case R.id.talk_mode_switch:
                Define.putTalkMode(this, GetCurDevId(), mCheckBoxTalkMode.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * Starts the rename chain: the shown name and OSD preview are updated at once, then the
     * VideoWidget config is saved and its reply arrives as 5129. The bean exists only once the
     * VideoWidget config has loaded; its channel title name is set so the saved config carries the
     * new name.
     */
    @Override
    public void onSetDevName(String name) {
        getLoadingDlg().show();

        mItemModifyDevName.setRightText(name);
        if (mVideoWidgetBean != null) {
            mVideoWidgetBean.getChannelTitle().setName(name);
        }
        setOSDName(name);
        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "AVEnc.VideoWidget",
                mConfigData.getSendData(getFullName("AVEnc.VideoWidget"),
                        mVideoWidgetBean), 0, 5000, 0);
    }

    /**
     * Sets the preview text and widens the view to the measured text width rounded up to a
     * multiple of 8, which is the width later rendered into the title bitmap.
     */
    private void setOSDName(String name) {
        mTvOSD.setText(name);
        float fontWidth = mTvOSD.getPaint().measureText(name);
        // round the width up to a multiple of 8
        int reach =  (int)fontWidth % 8;
        // For example, a measured width of 53.4 gives reach 5, so the width becomes (int)(53.4 + 8
        // - 5) = 56; a width of 48.7 gives reach 0 and stays 48.
        if(reach != 0){
            mTvOSD.setWidth((int)(fontWidth + 8 - reach));
        } else {
            mTvOSD.setWidth((int)fontWidth);
        }
        // Forces a new layout so the changed width is in effect before the view is rendered to
        // pixels.
        findViewById(R.id.osd_tv).requestLayout();
    }

    /**
     * Sends the edited shutdown object; the reply is a 5129 for System.ManageShutDown. Before that
     * config has loaded there is nothing to send.
     */
    private void saveConfig() {
        if (mAutoSleepObject != null) {
            LoadingDialog.getInstance(this).show();
            FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "System.ManageShutDown", mAutoSleepObject.toJSONString(), -1, 5000, 0);
        } else {
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sleep_time:
                // The spinner can report a selection before the shutdown config has arrived, so
                // the edit is skipped until the object exists. The setSelection done after loading
                // also lands here and writes back the same value.
                if (mAutoSleepObject != null && mAutoSleepObject.getJSONObject("System.ManageShutDown") != null) {
                    // For example, position 0 gives "15s", which becomes 15.
                    int value = Integer.parseInt(sleepArray[position].replace("s", ""));
                    mAutoSleepObject.getJSONObject("System.ManageShutDown").put("ShutDownMode", value);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
