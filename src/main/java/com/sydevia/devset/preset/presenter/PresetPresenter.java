/*
 * Drives the PTZ preset screen of one device: it reads the device's preset list through
 * ConfigManager, turns it into PresetBean rows, and sends SetPreset and GotoPreset commands for
 * channel 0. Results come back asynchronously through onSuccess and onFailed, keyed by the json
 * name, and reach the view only while the view reports itself active. currentPresetId carries the
 * id of the last command to the SetPreset success handler. That handler snapshots the video, waits
 * for the image file and asks the view to add the row. Snapshot paths are stored per preset id in
 * a local data source and read back when the list is reloaded.
 */
package com.sydevia.devset.preset.presenter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lib.FunSDK;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPPTZControlBean;
import com.mobile.main.MyApplication;
import com.ui.base.APP;
import com.sydevia.devset.preset.listener.PresetContract;
import com.sydevia.devset.preset.listener.PresetDataSource;
import com.sydevia.devset.preset.model.LocalDataSouce;
import com.sydevia.devset.preset.model.bean.ConfigGetPreset;
import com.sydevia.devset.preset.model.bean.PresetBean;
import com.sydevia.devset.tour.view.TourFragment;
import com.sydevia.manager.ConfigManager;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.xinterface.OnConfigViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PresetPresenter implements OnConfigViewListener, PresetContract.IPresetPresenter {

    //是否支持自定义预设点名称，默认支持，在成功获取Uart.PTZPreset后更新
    private boolean supportSetName = true;
    private Context mContext;
    private PresetContract.IPresetView presetView;
    private ConfigManager mConfigManager;
    private MonitorPlayer player;
    private PresetDataSource dataSource;
    /**
     * Id sent by the latest addPreset or turnPreset; the SetPreset reply is matched to whichever
     * id was sent last.
     */
    private int currentPresetId;
    /**
     * Rebuilt by loadPresets and handed to the view by reference in onLoadPreset, so the view and
     * this class share one list.
     */
    private List<PresetBean> datas = new ArrayList<>();

    public PresetPresenter(Context mContext, PresetContract.IPresetView presetView, MonitorPlayer player) {
        this.mContext = mContext;
        this.presetView = presetView;
        this.player = player;
        // Registers under the class's simple name; onDestroy removes the listener by the same key,
        // so the two must stay in step.
        mConfigManager = ConfigManager.getInstance(mContext, getClass()
                        .getSimpleName(),
                player.getDevId(),
                this);
        // Holds snapshot paths per preset id for this device: loadPresets reads them and the
        // SetPreset success path writes them.
        dataSource = new LocalDataSouce(mContext, player.getDevId(), 0);
    }

    @Override
    public void initPreset() {
        // Asynchronous: the list arrives in dealwithOnSuccess under config type 0, or onFailed
        // shows an empty list.
        mConfigManager.updateConfig("Uart.PTZPreset",
                0, ConfigGetPreset.class, true);
    }

    @Override
    public boolean supportSetName() {
        return supportSetName;
    }

    @Override
    public void onDestroy() {
        mConfigManager.removeListener(getClass().getSimpleName());
    }

    @Override
    public void onResume(Context context) {
        // Gives the shared ConfigManager the current context again when the screen returns to the
        // foreground.
        mConfigManager.setContext(context);
    }

    @Override
    public void addPreset(int presetId) {
        // Commands are refused while the view reports no playing video; that flag follows the
        // player's state callback.
        if (!presetView.isPlaying()) {
            APP.ShowToast(FunSDK.TS("video_not_play"));
            return;
        }
        OPPTZControlBean mOPPTZControlBean = new OPPTZControlBean();
        mOPPTZControlBean.Command = "SetPreset";
        mOPPTZControlBean.Parameter.Channel = 0;
        // Kept for the SetPreset reply; the default name is the translated preset text followed by
        // the id, e.g. id 3 gives that text plus 3.
        mOPPTZControlBean.Parameter.Preset = currentPresetId = presetId;
        mOPPTZControlBean.Parameter.PresetName = FunSDK.TS("preset") + presetId;
        mConfigManager.sendCmd("SetPreset",
                1400,
                HandleConfigData.getSendData("OPPTZControl", "0x08", mOPPTZControlBean),
                null,
                true);
    }

    @Override
    public void clearPreset() {

    }

    @Override
    public void editPreset(int presetId) {
        presetView.onEditPreset(presetId);
    }

    @Override
    public void turnPreset(int presetId) {
        if (!presetView.isPlaying()) {
            APP.ShowToast(FunSDK.TS("video_not_play"));
            return;
        }
        OPPTZControlBean mOPPTZControlBean = new OPPTZControlBean();
        mOPPTZControlBean.Command = "GotoPreset";
        mOPPTZControlBean.Parameter.Channel = 0;
        mOPPTZControlBean.Parameter.Preset = currentPresetId = presetId;
        mConfigManager.sendCmd("GotoPreset",
                1400,
                HandleConfigData.getSendData("OPPTZControl", "0x08", mOPPTZControlBean),
                null, true);
    }

    /**
     * Rebuilds datas from the device list and skips ids that isTourFunctionNeeded reserves; a null
     * list leaves datas empty. Each row's image comes from the data source and its name from the
     * device, falling back to the preset text plus the id when the device name is empty.
     */
    private void loadPresets(ArrayList<ConfigGetPreset> presets) {
        datas.clear();
        if (presets != null) {
            for (int i = 0; i < presets.size(); i++) {
                if (!isTourFunctionNeeded(presets.get(i).Id)) {
                    PresetBean bean = new PresetBean();
                    bean.presetId = presets.get(i).Id;
                    bean.imgPath = dataSource.getPresetImg(presets.get(i).Id);
                    if (!TextUtils.isEmpty(presets.get(i).PresetName)) {
                        supportSetName = true;
                        bean.name = presets.get(i).PresetName;
                    } else {
                        supportSetName = false;
                        bean.name = FunSDK.TS("preset") + presets.get(i).Id;
                    }
                    datas.add(bean);
                }
            }
        }
    }

    /**
     * Returns true for ids kept out of the list: 99 without any scan, plus any id in
     * TourFragment.PRESETS. For example, 5 gives true only if PRESETS contains 5; otherwise false.
     */
    private boolean isTourFunctionNeeded(int presetId) {
        // 不可以去掉99这个预置点
        boolean result = true;
        if (presetId != 99) {
            int[] tourNeededId = TourFragment.PRESETS;
            if (tourNeededId != null && tourNeededId.length > 0) {
                for (int id : tourNeededId) {
                    if (id == presetId) {
                        return result;
                    }
                }
            }
            result = false;
        }
        return result;
    }

    @Override
    public void onFailed(String jsonName, int configType) {
        // Callbacks arriving while the view is inactive (after its onPause) are dropped.
        if (presetView.isActive()) {
            switch (jsonName) {
                case "Uart.PTZPreset":
                    // A failed list read still gives the view an empty grid rather than an error
                    // toast.
                    presetView.onLoadPreset(new ArrayList<>());
                    break;
                case "SetPreset":
                case "GotoPreset":
                default:
                    presetView.onFailed(null);
                    break;
            }
        }
    }

    @Override
    public void onSuccess(String jsonName, int configType) {
        dealwithOnSuccess(jsonName, configType);
    }

    /**
     * configType 0 carries the preset list requested by initPreset; configType 2 carries replies
     * to SetPreset and GotoPreset. A GotoPreset success needs no UI change.
     */
    private void dealwithOnSuccess(String jsonName, int configType) {
        if (presetView.isActive()) {
            switch (configType) {
                case 0:
                    switch (jsonName) {
                        case "Uart.PTZPreset":
                            ArrayList<ConfigGetPreset> presets =
                                    (ArrayList<ConfigGetPreset>) mConfigManager.getConfig(jsonName);
                            loadPresets(presets);
                            presetView.onLoadPreset(datas);
                            break;
                    }
                    break;
                case 2:
                    switch (jsonName) {
                        case "SetPreset": {
                            PresetBean presetBean = new PresetBean();
                            presetBean.presetId = currentPresetId;
                            presetBean.name = FunSDK.TS("preset") + currentPresetId;
                            // Snapshots channel 0 of the live video as the preset's thumbnail; a
                            // null path leaves the row without an image.
                            String imgPath = player.capture(0,
                                    MyApplication.PATH_DEVICE_TEMP);
                            if (imgPath != null) {
                                presetBean.imgPath = imgPath;
                                //添加时等待截图的创建
                                File img = new File(imgPath);
                                waitImgCreated(img);
                            }
                            // The image path is saved only if the view accepts the row, which it
                            // refuses once video is no longer playing.
                            if (presetView.onAddedPreset(presetBean)) {
                                dataSource.savePresetImg(currentPresetId, imgPath);
                            } else {
                                presetView.onFailed(null);
                            }
                            break;
                        }
                        case "GotoPreset":
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Polls every 200 ms until the file exists or 2000 ms have passed, so at most 10 sleeps. It
     * returns either way, so the file may still be missing, and it blocks the calling thread while
     * waiting.
     */
    private void waitImgCreated(File img) {
        int timeout = 2000;
        int time = 0;
        while (!img.exists() && time < timeout) {
            time += 200;
            SystemClock.sleep(200);
        }
    }
}
