/*
 * Shows the device's storage usage, lets the user choose between overwriting and stopping
 * recording when storage is full, and formats storage. Once createWeakResult fires, initData
 * requests General.General and StorageInfo. OnFunSDKResult parses each reply and keeps the General
 * settings in mGeneralInfo. For StorageInfo it calls getDevInfo, which sums partition sizes and
 * enables the controls. Picking a radio option sends an updated General.General. Formatting sends
 * one OPStorageManager Clear request per partition, starting the next one from each successful
 * reply through miPartNo until PartNumber is reached, then reloads.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.GeneralInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPStorageManagerBean;
import com.lib.sdk.bean.StorageInfoBean;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.utils.FileUtils;
import com.sydevia.widget.WaveView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 设备存储设定界面
 */
public class DevStorageSettingActivity extends IDRBaseActivity implements
        RadioGroup.OnCheckedChangeListener {
    private XTitleBar mTitle;
    private TextView mTvTotal; // 总容量
    private TextView mTvRemain; // 剩余百分比
    private TextView mTvConsume; // 使用百分比
    private TextView mTvVideoPart; // 录像容量
    private TextView mTvPicPart; // 抓拍容量
    private TextView mTvRemainSize; // 剩余容量
    private TextView mSDCardTip;
    private WaveView waveView;
    private RadioGroup mRgHdd;
    private Button mBtnFat;// 格式化

    /**
     * Totals rebuilt by every getDevInfo call; a zero mTotalSize also blocks formatting.
     */
    private long mReaminSize;
    private long mTotalSize;
    /**
     * Sizes of the partition read last; each loop step overwrites them.
     */
    private long mPartRemainSize;
    private long mPartTotalSize;
    /**
     * Drive type of the partition read last; types 0 and 5 count as video space, and every other
     * type as picture space.
     */
    private int driverType;
    private HandleConfigData<Object> mConfigData;
    private List<StorageInfoBean> mStorageInfoBean;
    private StorageInfoBean mStorageInfo;
    private GeneralInfoBean mGeneralInfo;
    /**
     * Built on the first format and reused afterwards, with only PartNo changing between requests.
     */
    private OPStorageManagerBean mOPStorageInfo;
    /**
     * Next partition to format. It advances with each request and returns to 0 when a run ends or
     * a request fails.
     */
    private int miPartNo;
    /**
     * Recomputed on every radio change; true only when the choice differs from mGeneralInfo.
     */
    private boolean isChanged;

    @Override
    protected void initActivity() {
        // Only builds the layout and the parser; loading waits for createWeakResult.
        setContentView(R.layout.devset_storage);
        initView();
        mConfigData = new HandleConfigData<Object>();
    }

    @Override
    protected void createWeakResult(boolean bSuccess) {
        // Loading starts from this callback whatever bSuccess is.
        initData();
    }

    private void initData() {
        LoadingDialog.getInstance(this).show();
        // Each reply is handled on its own in OnFunSDKResult. The radio state is set from
        // General.General in getDevInfo, which runs on the StorageInfo reply, and on the General.General reply.
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(),
                "General.General", 0x400, -1, 5000, 0);
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(),
                "StorageInfo", 0x400, -1, 5000, 0);
    }

    private void initView() {
        waveView = (WaveView) findViewById(R.id.wave);
        mTitle = (XTitleBar) findViewById(R.id.storage_title);
        mTvRemain = (TextView) findViewById(R.id.remain);
        mTvConsume = (TextView) findViewById(R.id.consume);
        mTvTotal = (TextView) findViewById(R.id.total_size);
        mTvVideoPart = (TextView) findViewById(R.id.video_size);
        mTvPicPart = (TextView) findViewById(R.id.picture_size);
        mTvRemainSize = (TextView) findViewById(R.id.remain_size);
        mSDCardTip = (TextView) findViewById(R.id.no_sd_card);
        mRgHdd = (RadioGroup) findViewById(R.id.hdd_rg);

        // Both radio buttons and the format button stay disabled until getDevInfo has handled a
        // storage reply with a non-zero total.
        SetEnable(R.id.over_write_rb, false);
        SetEnable(R.id.stop_write_rb, false);

        mBtnFat = (Button) findViewById(R.id.sto_fat);
        mBtnFat.setEnabled(false);
        mBtnFat.setOnClickListener(this);

        mRgHdd.setOnCheckedChangeListener(this);

        // 退出
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        // For device types accepted by Define.isIDR, the hide view and the picture-size row are
        // removed; getDevInfo repeats this after loading.
        if (Define.isIDR(DataCenter.Instance().GetDBDeviceInfo(
                GetCurDevId()).st_7_nType)) {
            findViewById(R.id.hide).setVisibility(View.GONE);
            findViewById(R.id.picture_size_ll).setVisibility(View.GONE);
        }
    }

    /**
     * 获取设备存储信息
     */
    private void getDevInfo() {
        // Totals restart from zero on each call, so a reload after formatting does not add to the
        // old sizes.
        mReaminSize = 0;
        mTotalSize = 0;
        long videoSize = 0;
        long pictureSize = 0;
        if (mStorageInfoBean != null) {
            // Only the first storage entry is read. An empty list gives null, which skips the loop
            // and leaves the total at 0.
            mStorageInfo = mStorageInfoBean.isEmpty() ? null : mStorageInfoBean.get(0);
            // The loop counts up to PartNumber but skips indexes past the end of the Partition
            // list, as well as null entries.
            for (int i = 0; mStorageInfo != null && i < mStorageInfo.PartNumber; i++) {
                if (i < mStorageInfo.Partition.size()) {
                    StorageInfoBean.Partition part = mStorageInfo.Partition.get(i);
                    if (part != null) {
                        driverType = part.DirverType;
                        // Sizes arrive as hex strings and are converted by G.getLongFromHex.
                        mPartRemainSize = G.getLongFromHex(part.RemainSpace);
                        mPartTotalSize = G.getLongFromHex(part.TotalSpace);
                        mReaminSize += mPartRemainSize;
                        mTotalSize += mPartTotalSize;

                        if ((driverType == 0) || (driverType == 5)) {
                            videoSize += mPartTotalSize;
                        } else {
                            pictureSize += mPartTotalSize;
                        }
                    }
                }
            }
            // With a zero total the no-card tip is shown, and the method returns before the radio
            // and format controls are enabled.
            if (mTotalSize == 0) {// 无存储设备
                mSDCardTip.setVisibility(View.VISIBLE);
                return;
            }
            String partSize = FileUtils.FormetFileSize(videoSize, 2);
            mTvVideoPart.setText(partSize);
            partSize = FileUtils.FormetFileSize(pictureSize, 2);
            mTvPicPart.setText(partSize);
            mTvTotal.setText(FileUtils.FormetFileSize(mTotalSize, 2));
            mTvRemainSize.setText(FileUtils.FormetFileSize(mReaminSize, 2));

            // Example: 30 remaining of 120 total gives "25.0%" remaining, "75.0%" consumed and a
            // wave level of 0.75.
            double remainDouble = ((double) mReaminSize / (double) mTotalSize) * 100;
            DecimalFormat df = new DecimalFormat("#0.0");
            String remain = df.format(remainDouble) + "%";
            String consume = df.format((100 - remainDouble)) + "%";

            if (mTotalSize != 0) {
                mTvRemain.setText(FunSDK.TS("remain") + remain);
                mTvConsume.setText(FunSDK.TS("consume") + consume);
                waveView.initWaveAnim((float) (1 - remainDouble / 100));
            }

            waveView.startWaveAnim();

        }
        // Also reached when no StorageInfo list is stored. If mGeneralInfo is still null, the
        // radio selection is left unchanged.
        mRgHdd.setClickable(true);
        if (mGeneralInfo != null) {
            if (mGeneralInfo.OverWrite.equals("OverWrite")) {
                ((RadioGroup) findViewById(R.id.hdd_rg))
                        .check(R.id.over_write_rb);
            } else {
                ((RadioGroup) findViewById(R.id.hdd_rg))
                        .check(R.id.stop_write_rb);
            }
        }

        SetEnable(R.id.over_write_rb, true);
        SetEnable(R.id.stop_write_rb, true);
        mBtnFat.setEnabled(true);

        if (Define.isIDR(DataCenter.Instance().GetDBDeviceInfo(
                GetCurDevId()).st_7_nType)) {
            findViewById(R.id.hide).setVisibility(View.GONE);
            findViewById(R.id.picture_size_ll).setVisibility(View.GONE);
        }

    }

    @Override
    public void OnClicked(int v) {
        switch (v) {
            // 格式化硬盘
            case R.id.sto_fat:
                // With no counted space a toast is shown instead of the format prompt.
                if (mTotalSize == 0) {
                    Toast.makeText(this, FunSDK.TS("No_SDcard"), 0).show();
                    break;
                }
                // Formatting starts only from the prompt's confirm listener; no cancel listener is
                // passed.
                XMPromptDlg.onShow(DevStorageSettingActivity.this, FunSDK
                                .TS("format_tip"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 格式化操作
                                getLoadingDlg().show();
                                getLoadingDlg().setCanceledOnTouchOutside(false);
                                onFormat();
                            }
                        }, null);
                break;
        }
    }

    // 格式化SD卡
    private void onFormat() {
        // On the first call the request is created with action Clear, serial 0 and type Data.
        if (mOPStorageInfo == null) {
            mOPStorageInfo = new OPStorageManagerBean();
            mOPStorageInfo.setAction("Clear");
            mOPStorageInfo.setSerialNo(0);
            mOPStorageInfo.setType("Data");
        }
        // Sends the current partition number and advances the counter; the 5129 reply then decides
        // whether to go on. Example: with PartNumber 2 it sends PartNo 0, then PartNo 1 after
        // success, after which miPartNo is 2 and the run ends.
        mOPStorageInfo.setPartNo(miPartNo++);
        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(),
                "OPStorageManager", HandleConfigData.getSendData(
                        "OPStorageManager", "0xbc2", mOPStorageInfo),
                -1, 60000, 0);

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5128: {
                // The wait dialog is dismissed for every reply in this branch, whether it
                // succeeded or failed.
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1,
                            ex.str, true);
                    break;
                }

                if (ex.pData != null) {
                    if (ex.str.equals("General.General")) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData),
                                GeneralInfoBean.class)) {
                            mGeneralInfo = (GeneralInfoBean) mConfigData
                                    .getObj();
                            // Any value other than OverWrite selects stop-write. The
                            // onCheckedChanged call this triggers sends a change only if the
                            // stored value is not already StopRecord.
                            mRgHdd.check(mGeneralInfo.OverWrite.equals("OverWrite")
                                    ? R.id.over_write_rb : R.id.stop_write_rb);
                        } else {
                            Toast.makeText(this,
                                    FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    if (ex.str.equals("StorageInfo")) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData),
                                StorageInfoBean.class)) {
                            // The StorageInfo reply is parsed as a list; getDevInfo then refreshes
                            // the totals and controls.
                            mStorageInfoBean = (List<StorageInfoBean>) mConfigData
                                    .getObj();
                            getDevInfo();
                        } else {
                            Toast.makeText(this,
                                    FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                } else {
                    // A reply without data is treated as a failure: a toast is shown and the
                    // screen closes.
                    Toast.makeText(this, FunSDK.TS("get_config_f"),
                            Toast.LENGTH_LONG).show();
                    this.finish();
                }
                break;
            }
            // 保存配置
            case 5129: {
                if (msg.arg1 < 0) {
                    APP.DismissWait();
                    // A failed OPStorageManager reply resets the counter, so the next format
                    // starts again at partition 0.
                    if ("OPStorageManager".equals(ex.str)) {
                        miPartNo = 0;
                    }
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1,
                            ex.str, true);
                    break;
                }
                if (ex.str.equals("General.General")) {
                    System.out.println();
                } else if (ex.str.equals("OPStorageManager")) {
                    // After one partition's Clear succeeds, the next one is sent while miPartNo is
                    // below PartNumber; otherwise the data is reloaded and a success toast is
                    // shown.
                    if (miPartNo < mStorageInfo.PartNumber) {
                        onFormat();
                    } else {
                        initData();
                        APP.DismissWait();
                        Toast.makeText(DevStorageSettingActivity.this,
                                FunSDK.TS("format_s"), Toast.LENGTH_SHORT)
                                .show();
                        // The counter is reset after the last partition succeeds, so the next
                        // format starts at 0.
                        miPartNo = 0;
                    }
                }
                break;
            }
        }
        return 0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Writes the new choice into mGeneralInfo and sends General.General only when it differs
        // from the stored value. Before any General reply is loaded, a selection only shows an
        // error toast.
        if (mGeneralInfo != null) {
            isChanged = false;
            if (checkedId == R.id.stop_write_rb) {
                if (!mGeneralInfo.OverWrite.equals("StopRecord")) {
                    isChanged = true;
                    mGeneralInfo.OverWrite = "StopRecord";
                }
            } else if (checkedId == R.id.over_write_rb) {
                if (!mGeneralInfo.OverWrite.equals("OverWrite")) {
                    isChanged = true;
                    mGeneralInfo.OverWrite = "OverWrite";
                }
            }
            if (isChanged) {
                FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(),
                        "General.General",
                        mConfigData.getSendData("General.General",
                                mGeneralInfo), -1, 0x1388, 0);
            }
        } else {
            // 提示错误
            Toast.makeText(DevStorageSettingActivity.this,
                    "数据异常", Toast.LENGTH_SHORT).show();
        }
    }
}
