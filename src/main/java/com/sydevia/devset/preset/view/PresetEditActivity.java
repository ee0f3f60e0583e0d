/*
 * Lets the user edit one preset passed in through the launching intent: rename it, pick a
 * thumbnail from the local album, link it to a sensor, or delete it. Edits change the PresetBean
 * in place and reach the presenter only when the title bar's right button is pressed. The
 * presenter answers through onUpdatePreset, onDeletedPreset, onLoadSensors or onFailed. The update
 * and delete callbacks hand the outcome back to the caller with setResult and close the screen.
 * The presenter has to exist before initView runs, because the title bar listener and the sensor
 * load call it.
 */
package com.sydevia.devset.preset.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SensorDevCfgList;
import com.mobile.base.BaseActivity;
import com.mobile.main.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.preset.Adapter.SensorRecycAdapter;
import com.sydevia.devset.preset.listener.PresetEditContract;
import com.sydevia.devset.preset.model.bean.PresetBean;
import com.sydevia.devset.preset.presenter.DoorlockPresenterAdapter;
import com.sydevia.devset.preset.presenter.PresetEditPresenter;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.utils.LocalAlbumHelper;
import com.sydevia.utils.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PresetEditActivity extends BaseActivity implements PresetEditContract.IPresetEditView{
    private static final String PRESET_BEAN = "PRESET_BEAN";
    private static final String SUPPORT_SET_NAME = "SUPPORT_SET_NAME";
    public static final String UPDATE_PRESET_BEAN = "UPDATE_PRESET_BEAN";
    /**
     * Request code passed to the album picker and matched again in onActivityResult.
     */
    private static final int CHOOSE_PHOTO = 244;
    private static final int PERMISSION_MODIFY_IMG = 243;
    XTitleBar xTitle;
    ListSelectItem presetName;
    ListSelectItem presetImg;
    ListSelectItem presetLink;
    RecyclerView sensorRecyc;
    Button delete;
    private ModifyNameDlg modifyNameDlg;

    public static final String DELETE_PRESET_ID = "DELETE_PRESET_ID";
    /**
     * ACT_REQUEST is the code actionStart launches with. The caller tells a delete from an update
     * by the result code and reads DELETE_PRESET_ID or UPDATE_PRESET_BEAN from the returned
     * intent.
     */
    public static final int ACT_REQUEST = 0xF0;
    public static final int RESULT_DELETE_PRESET = 0xF1;
    public static final int RESULT_UPDATE_PRESET = 0xF2;

    private boolean supportSetName;
    private DisplayImageOptions options;
    private PresetBean presetBean;
    private PresetEditContract.IPresetEditPresenter mPresenter;
    private int smartType;
    private boolean isActive;
    /**
     * Starts the screen for a result so the caller receives RESULT_DELETE_PRESET or
     * RESULT_UPDATE_PRESET; the bean travels as a Serializable extra.
     */
    public static void actionStart(Activity from, PresetBean bean, int smartType,
                                   boolean supportSetName){
        Intent intent = new Intent(from, PresetEditActivity.class);
        intent.putExtra(PRESET_BEAN, bean);
        intent.putExtra("SMART_TYPE", smartType);
        intent.putExtra(SUPPORT_SET_NAME, supportSetName);
        from.startActivityForResult(intent, ACT_REQUEST);
    }
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_preset);
        // The caller must supply this extra, because initView reads the bean's name and image path
        // right away.
        presetBean = (PresetBean) getIntent().getSerializableExtra(PRESET_BEAN);
        // A missing smart type reads as -1. A value of 1 selects DoorlockPresenterAdapter and any
        // other value, 0 included, selects PresetEditPresenter.
        smartType = getIntent().getIntExtra("SMART_TYPE", -1);
        supportSetName = getIntent().getBooleanExtra(SUPPORT_SET_NAME, false);

        if (smartType == 1) {
            mPresenter = new DoorlockPresenterAdapter(this, this,
                    GetCurDevId());
        }
        else {
            mPresenter = new PresetEditPresenter(this, this,
                    GetCurDevId());
        }
        // The options must be built before initView, since setThumbnail inside initView passes
        // them to the image loader.
        initImageLoader();
        initView();
        // Only a non-negative smart type shows the link row and the sensor list and asks for
        // sensors; the answer arrives later in onLoadSensors.
        if (smartType >= 0) {
            presetLink.setVisibility(View.VISIBLE);
            sensorRecyc.setVisibility(View.VISIBLE);
            mPresenter.loadSensorDev();
        }
    }

    private void initImageLoader() {
        options = new DisplayImageOptions
                .Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.monitor_bg)
                .showImageOnFail(R.drawable.monitor_bg)
                .build();


    }


    private void initView(){

        xTitle = findViewById(R.id.xtb_edit_preset);
        presetName = findViewById(R.id.lsi_preset_name);
        presetImg = findViewById(R.id.lsi_preset_img);
        presetLink = findViewById(R.id.lsi_preset_link);
        sensorRecyc = findViewById(R.id.rv_sensors);
        delete = findViewById(R.id.delete_preset);

        presetName.setOnClickListener(this);
        presetImg.setOnClickListener(this);
        presetLink.setOnClickListener(this);
        delete.setOnClickListener(this);
        xTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override public void onLeftclick() {
                PresetEditActivity.this.finish();
            }
        });
        xTitle.setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override public void onRightClick() {
                // Commits every pending edit held in presetBean (name, image path, linked sensor)
                // in one call, passing supportSetName along.
                mPresenter.updatePreset(presetBean, supportSetName);
            }
        });
        // When renaming is not supported, the name row keeps the visibility the layout gives it.
        if (supportSetName) {
            presetName.setVisibility(View.VISIBLE);
        }
        xTitle.setTitleText(presetBean.name);
        presetName.setRightText(presetBean.name);
        presetImg.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override public void onClick(ListSelectItem parent, View v) {
                modifyPresetImg();
            }
        });
        presetLink.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override public void onClick(ListSelectItem parent, View v) {
                toggleSensorList();
            }
        });
        setThumbnail(presetBean.imgPath);
    }

    /**
     * Falls back to a fixed drawable URI when the path is empty or the file no longer exists, and
     * otherwise wraps the path as a file URI. The load is asynchronous at a 48x27 dp target size,
     * and the image row is updated only if a bitmap actually arrives.
     */
    private void setThumbnail(String imgPath) {
        String uri;
        if (TextUtils.isEmpty(imgPath) || !new File(imgPath).exists()) {
            uri = "drawable://2130837947";
        }
        else {
            uri = ImageDownloader.Scheme.FILE.wrap(imgPath);
        }
        ImageLoader.getInstance().loadImage(uri
                , new ImageSize(ViewUtils.dp2px(this, 48),
                        ViewUtils.dp2px(this, 27)), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (loadedImage != null) {
                            presetImg.setRightImage(loadedImage);

                        }
                    }
                });
    }

    public void deletePreset(){
        // Nothing is removed until the user confirms; the presenter then reports back through
        // onDeletedPreset.
        XMPromptDlg.onShow(this, FunSDK.TS("make_sure_delet_preset"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.removePreset(presetBean.presetId);
            }
        }, null);
    }

    public void editName(){
        modifyNameDlg = new ModifyNameDlg(this, presetBean.name,
                FunSDK.TS("general_modify") + FunSDK.TS("preset_name"));
        modifyNameDlg.setDevNameListener(new ModifyNameDlg.OnSetDevNameListener() {
            @Override
            public void onSetDevName(String name) {
                // An empty entry keeps the current name, and a long one is cut to 16 characters
                // before the title and the row are refreshed.
                String s = checkName(name);
                presetBean.name = s;
                xTitle.setTitleText(presetBean.name);
                presetName.setRightText(presetBean.name);
            }
        });
        modifyNameDlg.show();
    }

    public void modifyPresetImg(){
        openLocalAlbum();
    }

    private void openLocalAlbum() {
        LocalAlbumHelper.openLocalAlbum(this, CHOOSE_PHOTO);
    }

    /**
     * Does nothing for a negative smart type, since the list is never shown then; the row's right
     * image is switched together with the list's visibility.
     */
    public void toggleSensorList(){
        if (smartType >= 0) {
            if (sensorRecyc.getVisibility() == View.VISIBLE) {
                sensorRecyc.setVisibility(View.GONE);
                presetLink.setRightImage(1);
            }
            else {
                sensorRecyc.setVisibility(View.VISIBLE);
                presetLink.setRightImage(0);
            }
        }
    }

    /**
     * Worked example: "" returns the current presetBean.name unchanged, and a 20-character name
     * returns only its first 16 characters.
     */
    private String checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            name = presetBean.name;
        }
        if (name.length() > 16) {
            name = name.substring(0, 16);
        }
        return name;
    }


    @Override
    public boolean onDeletedPreset(int presetId) {
        // A non-positive id counts as a failure: false is returned and the screen stays open.
        if (presetId <= 0) {
            return false;
        }
        Intent data = new Intent();
        data.putExtra(DELETE_PRESET_ID, presetId);
        setResult(RESULT_DELETE_PRESET, data);
        finish();
        return true;
    }

    @Override
    public boolean onUpdatePreset(PresetBean bean) {
        // A null bean counts as a failure and leaves the screen open.
        if (bean == null) {
            return false;
        }
        Intent data = new Intent();
        data.putExtra(UPDATE_PRESET_BEAN, bean);
        setResult(RESULT_UPDATE_PRESET, data);
        finish();
        return true;
    }

    @Override
    public boolean onLoadSensors(List<SensorDevCfgList> sensors) {
        // A null list returns early, so no adapter is attached and the list stays empty.
        if (sensors == null) return true;
        // A sensor whose first PTZ link entry is "Preset" followed by this preset's id becomes the
        // linked sensor. Because the loop does not stop at a match, the last matching sensor wins.
        for (int i = 0; i < sensors.size(); i++) {
                final Object[][] ptzLink = sensors.get(i).ConsSensorAlarm.EventHandler.PtzLink;
            if (ptzLink[0][0].equals("Preset")
                        && ptzLink[0][1].equals(presetBean.presetId)) {
                    presetBean.linkedSensor = sensors.get(i).DevID;
                }
        }
        SensorRecycAdapter apt = new SensorRecycAdapter(this, presetBean, sensors);
        apt.setOnSensorClickListener(new SensorRecycAdapter.OnSensorClickListener() {
            @Override public void onClick(int pos, SensorDevCfgList bean) {
                // Tapping the linked sensor clears the link, and tapping any other sensor moves
                // the link to it, so at most one sensor is linked. The change lives only in
                // presetBean until the right title button saves it.
                if (presetBean.linkedSensor.equals(bean.DevID)) {
                    presetBean.linkedSensor = "";
                }
                else {
                    presetBean.linkedSensor = bean.DevID;
                }
                apt.notifyDataSetChanged();
            }
        });
        sensorRecyc.setLayoutManager(new LinearLayoutManager(this));
        sensorRecyc.setAdapter(apt);


        return true;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the album request is handled; a cancelled pick leaves the
        // current image untouched.
        if (requestCode == CHOOSE_PHOTO && resultCode == RESULT_OK) {
            String imagePath = LocalAlbumHelper.handleImage(this, data);
            if (imagePath != null) {
                // The returned path is known at once, but the file is written later, when the
                // asynchronous image load completes.
                newImgPath = saveImagePathToXMCSee(imagePath);
            }
        }
    }

    private String newImgPath;
    /**
     * Picks a fresh target path, loads the chosen image at a 160x90 dp target size, and on
     * completion writes it there as a JPEG. Only after that write does it refresh the thumbnail
     * and point presetBean.imgPath at the copy, so a save pressed earlier still carries the old
     * path.
     */
    private String saveImagePathToXMCSee(String imagePath) {
        String newImgPath = generateImgPathName();

        ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(imagePath)
                , new ImageSize(ViewUtils.dp2px(this, 160),
                        ViewUtils.dp2px(this, 90)), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        saveBitmap(loadedImage,
                                newImgPath);
                        setThumbnail(newImgPath);
                        presetBean.imgPath = newImgPath;
                    }
                });

        return newImgPath;

    }

    /**
     * Removes any existing file first, then writes the bitmap as a JPEG at quality 60. Errors are
     * printed and not rethrown, and the stream is closed in finally whether or not the write
     * succeeded.
     */
    private void saveBitmap(Bitmap bm, String path) {
        File f = new File(path);
        //若该文件存在
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            //格式为 JPEG
            bm.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the name from the fourteen-digit formatted time followed directly by the epoch
     * milliseconds, so two picks in the same second still get different file names in the device
     * temp directory.
     */
    private String generateImgPathName() {
        String filedir = MyApplication.PATH_DEVICE_TEMP;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); // 格式化时间
        String strDate = sdf.format(new Date());
        // 转换成时间戳 添加到文件名称上
        strDate += System.currentTimeMillis();
        String imgPath = filedir + File.separator
                + strDate + ".jpg";
        return imgPath;
    }

    @Override
    public void onFailed() {
        APP.ShowToast(FunSDK.TS("operator_failed"));
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.lsi_preset_name:
                editName();
                break;
            case R.id.lsi_preset_img:
                modifyPresetImg();
                break;
            case R.id.lsi_preset_link:
                toggleSensorList();
                break;
            case R.id.delete_preset:
                deletePreset();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        mPresenter.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Also notifies the presenter on onRestart, before the following onResume runs.
        mPresenter.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    @Override public void onDestroy() {
        // The presenter is released before the base class tears the activity down.
        mPresenter.onDestroy();
        super.onDestroy();
    }
}
