/*
 * Shows one alarm snapshot picked from a list of alarm records passed in the launching intent, by
 * matching the "path" extra against thumbnail names built from the device id, alarm id and start
 * time. If the full-size picture already exists in the push-download folder it is shown at once;
 * otherwise MpsClient downloads it and OnFunSDKResult displays it when message 6004 arrives. Once
 * a picture is loaded, the buttons share it, copy it into the photo folder and gallery, or parse
 * the alarm start time to open local or cloud playback. The local record search answers through
 * searchResult or searchError, and a password-error dialog can call onSendMsg to repeat the same
 * search with the stored fileInfo.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.media.playback.SearchFile;
import com.sydevia.media.playback.SearchRecordFile;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.FileUtils;
import com.sydevia.utils.MediaUtils;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.DisplayImageView;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

// 报警图片预览
public class AlarmPicViewActivity extends BaseActivity implements ButtonCheck.OnButtonClickListener,
        SearchFile.OnSearchResultListener, PwdErrorManager.OnRepeatSendMsgListener {

    private XTitleBar mTitle;
    private DisplayImageView mImage;
    private ButtonCheck mBtnShare, mBtnVideo, mBtnDownload, mBtnCloud;
    private PhotoViewAttacher mAttacher;
    /**
     * Records passed in the "alarm" extra; position indexes the one being shown.
     */
    private List<AlarmInfo> alarmInfo; // 报警信息
    private ProgressBar loading;
    private String devId, data, path, newPath;
    /**
     * Stays at its previous value when no thumbnail name matches, which is 0 on first creation.
     */
    private int position;
    /**
     * Date half and time half of the start time, split at the space, e.g. "Y-M-D" and "h:m:s".
     */
    private String[] time = new String[2];
    /**
     * Six fields (year, month, day, hour, minute, second) filled by the search methods;
     * searchResult reads them, so a search must set them before its callback runs.
     */
    private int[] startTime;
    /**
     * Kept so onSendMsg can resend the identical query after a password prompt.
     */
    private H264_DVR_FINDINFO fileInfo;
    private SearchRecordFile mSearch;
    /**
     * Set only by onShowImageView; onButtonClick ignores every button until it is true.
     */
    private boolean isLoadSuccess;
    private int mDevType;
    /**
     * Reused for both the downloaded picture and the saved copy.
     */
    private File imageFile;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // initView must run first because initData touches mBtnVideo, mBtnCloud and mTitle.
        setContentView(R.layout.activity_alarm_pic_view);
        initView();
        initData();
    }

    private void initData() {
        data = getIntent().getStringExtra("path");
        alarmInfo = (List<AlarmInfo>) getIntent().getSerializableExtra("alarm");
        devId = getIntent().getStringExtra("devId");
        mDevType = getIntent().getIntExtra("devType", 0);

        // The video button is only made visible here, for non-IDR types.
        if (!Define.isIDR(mDevType)) {
            mBtnVideo.setVisibility(View.VISIBLE);
        }

        // 缩略图名称
        for (int i = 0; i < alarmInfo.size(); i++) {
            // Rebuilds the name the list screen gives its temp thumbnail, e.g. devId "d1", id "7"
            // gives PATH_PHOTO_TEMP/d1_7_<startTime>_1_alarm_temp.jpg; spaces and colons are not
            // replaced here, unlike path.
            mThumbpath = MyApplication.PATH_PHOTO_TEMP + File.separator + devId + "_" + alarmInfo.get(i).getId() + "_"
                    + alarmInfo.get(i).getStartTime() + "_" + 1 + "_" + "alarm_temp.jpg";
            if (mThumbpath.equals(data)) {
                position = i;
                break;
            }
        }

        mBtnCloud.setVisibility(alarmInfo.get(position).isVideoInfo() ? View.VISIBLE : View.GONE);

        // 判断图片是否存在
        path = MyApplication.PATH_PUSH_DOWNLOAD_PHOTO + File.separator + devId + "_" + alarmInfo.get(position).getId()
                + "_" + alarmInfo.get(position).getStartTime() + ".jpg";
        // 路径修改
        path = path.replace(" ", "_");
        // Makes the start time usable in a file name: "d1_7_Y-M-D 08:30:15.jpg" becomes
        // "d1_7_Y-M-D_08_30_15.jpg".
        path = path.replace(":", "_");

        imageFile = new File(path);

        // A picture already on disk is shown without any network request.
        if (imageFile.exists()) {
            onShowImageView(path);
        } else {
            // 下载图片
            XPMS_SEARCH_ALARMPIC_REQ info = new XPMS_SEARCH_ALARMPIC_REQ();
            G.SetValue(info.st_0_Uuid, devId);
            // Long.parseLong throws NumberFormatException if the alarm id is not numeric.
            info.st_2_ID = Long.parseLong(alarmInfo.get(position).getId());
            // The SDK writes the file to path and reports completion as message 6004 to
            // OnFunSDKResult; position goes along as the last argument.
            MpsClient.DownloadAlarmImage(GetId(), devId, path, alarmInfo.get(position).getOriginJson(), 0, 0, position);
        }
        mTitle.setTitleText(alarmInfo.get(position).getStartTime());

        // 隐藏云回放按钮
        mBtnCloud.setVisibility(View.GONE);
    }

    private void initView() {
        mTitle = (XTitleBar) findViewById(R.id.alarm_pic_view_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mImage = (DisplayImageView) findViewById(R.id.pic_view);
        // 设置图片大小为屏幕宽度，宽高相等
        ViewGroup.LayoutParams layoutParams = mImage.getLayoutParams();
        // Makes the view a square as wide as the screen.
        layoutParams.width = XUtils.getScreenWidth(this);
        layoutParams.height = layoutParams.width;
        mImage.setLayoutParams(layoutParams);

        mBtnShare = (ButtonCheck) findViewById(R.id.pic_view_share);
        mBtnShare.setOnButtonClick(this);

        mBtnVideo = (ButtonCheck) findViewById(R.id.pic_view_video);
        mBtnVideo.setOnButtonClick(this);

        mBtnCloud = (ButtonCheck) findViewById(R.id.pic_view_cloud);
        mBtnCloud.setOnButtonClick(this);

        mBtnDownload = (ButtonCheck) findViewById(R.id.pic_view_download);
        mBtnDownload.setOnButtonClick(this);

        loading = (ProgressBar) findViewById(R.id.pb_qrcode);
        // The spinner stays until onShowImageView succeeds or the download fails.
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void OnClicked(int index) {

    }

    private String mThumbpath;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            // arg1 >= 0 means the file was written to path; any negative code shows the error, a
            // toast, and closes the activity.
            case 6004: // 报警图片下载结果
                if (msg.arg1 >= 0) {
                    loading.setVisibility(View.GONE);
                    onShowImageView(path);
                } else {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                    System.out.println("dbg--------------msg.arg1 " + msg.arg1);
                    loading.setVisibility(View.GONE);
                    Toast.makeText(this, FunSDK.TS("download_failure"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
        return 0;
    }

    private boolean onShowImageView(String path) {
        // Returns false when the path is empty or the file is missing, leaving the spinner up and
        // isLoadSuccess false so the buttons stay inert.
        if (!XUtils.notEmpty(path) || !new File(path).exists()) {
            return false;
        }
        isLoadSuccess = true;
        loading.setVisibility(View.GONE);
        mImage.setImagePath(path);
        mImage.setHasGestureOperate(true);
        // A new attacher is created on each successful call, enabling zoom gestures on the inner
        // image view.
        mAttacher = new PhotoViewAttacher(mImage.getGeneralImageView());
        return true;
    }

    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
        // Returns false in every case, including the unloaded one.
        if (!isLoadSuccess) {
            return false;
        }

        switch (bc.getId()) {
            case R.id.pic_view_share: {
                if (mImage.isShowImageSuccess()) {
                    ShareToPlatform.getInstance(this).sharePicture(path);
                } else {
                    Toast.makeText(this, FunSDK.TS("No_Find_Pic"), Toast.LENGTH_SHORT).show();
                }
            }
                break;
            case R.id.pic_view_video: { // 查询设备录像文件
                searchAlarmFile();
            }
                break;
            case R.id.pic_view_cloud:// 查找云端视频
                searchCloudVideo();
                break;
            case R.id.pic_view_download: {
                if (mImage.isShowImageSuccess()) {
                    // Unlike path, no underscore is placed between the device id and the alarm id.
                    newPath = MyApplication.PATH_PHOTO + File.separator + GetCurDevId()
                            + alarmInfo.get(position).getId() + "_" + alarmInfo.get(position).getStartTime() + ".jpg";
                    // 路径修改
                    newPath = newPath.replace(" ", "_");
                    newPath = newPath.replace(":", "_");

                    imageFile = new File(newPath);
                    // The copy is made only once, but the gallery insert and FileUpdate run on
                    // every press.
                    if (!imageFile.exists()) {
                        FileUtils.copyFile(path, newPath);
                    }
                    // 保存到相册
                    MediaUtils.getInstance(this).saveImage(newPath);
                    FileUpdate.getInstance().onUpdateImageFile(0, newPath);

                    Toast.makeText(this, FunSDK.TS("menu_save_success"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, FunSDK.TS("No_Find_Pic"), Toast.LENGTH_SHORT).show();
                }
            }
                break;
        }
        return false;
    }

    private void searchCloudVideo() {
        // Expects "date time" separated by one space; a missing part throws
        // ArrayIndexOutOfBoundsException and a non-numeric field throws NumberFormatException.
        time[0] = alarmInfo.get(position).getStartTime().split(" ")[0];
        time[1] = alarmInfo.get(position).getStartTime().split(" ")[1];
        startTime = new int[6];
        startTime[0] = Integer.parseInt(time[0].split("-")[0]);
        startTime[1] = Integer.parseInt(time[0].split("-")[1]);
        startTime[2] = Integer.parseInt(time[0].split("-")[2]);
        startTime[3] = Integer.parseInt(time[1].split(":")[0]);
        startTime[4] = Integer.parseInt(time[1].split(":")[1]);
        startTime[5] = Integer.parseInt(time[1].split(":")[2]);
        // 根据时间查询云端视频
        Intent it = new Intent(this, CloudPlayBackActivity.class);
        it.putExtra("year", startTime[0]);
        // Passed zero-based, so month 5 is sent as 4.
        it.putExtra("month", startTime[1] - 1);
        it.putExtra("day", startTime[2]);
        it.putExtra("hour", startTime[3]);
        it.putExtra("min", startTime[4]);
        it.putExtra("sec", startTime[5]);
        it.putExtra("devId", devId);
        it.putExtra("devType", mDevType);
        it.putExtra("idrStartPlay", Define.isIDR(mDevType) ? 1 : 0);
        startActivity(it);
    }

    private void searchAlarmFile() {
        // Dismissed by searchResult or searchError, whichever the search calls.
        LoadingDialog.getInstance(this).show();

        time[0] = alarmInfo.get(position).getStartTime().split(" ")[0];
        time[1] = alarmInfo.get(position).getStartTime().split(" ")[1];
        startTime = new int[6];
        startTime[0] = Integer.parseInt(time[0].split("-")[0]);
        startTime[1] = Integer.parseInt(time[0].split("-")[1]);
        startTime[2] = Integer.parseInt(time[0].split("-")[2]);
        startTime[3] = Integer.parseInt(time[1].split(":")[0]);
        startTime[4] = Integer.parseInt(time[1].split(":")[1]);
        startTime[5] = Integer.parseInt(time[1].split(":")[2]);

        // 从报警时间查到当天结束
        fileInfo = new H264_DVR_FINDINFO();
        fileInfo.st_2_startTime.st_0_dwYear = startTime[0];
        fileInfo.st_2_startTime.st_1_dwMonth = startTime[1];
        fileInfo.st_2_startTime.st_2_dwDay = startTime[2];
        fileInfo.st_2_startTime.st_3_dwHour = startTime[3];
        fileInfo.st_2_startTime.st_4_dwMinute = startTime[4];
        fileInfo.st_2_startTime.st_5_dwSecond = startTime[5];
        // The end time is the same day at 23:59:59, so the search covers from the alarm to the end
        // of that day.
        fileInfo.st_3_endTime.st_0_dwYear = startTime[0];
        fileInfo.st_3_endTime.st_1_dwMonth = startTime[1];
        fileInfo.st_3_endTime.st_2_dwDay = startTime[2];
        fileInfo.st_3_endTime.st_3_dwHour = 23;
        fileInfo.st_3_endTime.st_4_dwMinute = 59;
        fileInfo.st_3_endTime.st_5_dwSecond = 59;
        // The channel comes from the shared DataCenter selection, not from the alarm record.
        fileInfo.st_0_nChannelN0 = DataCenter.Instance().nOptChannel;
        fileInfo.st_1_nFileType = 0x00;
        fileInfo.st_6_StreamType = 0x0;

        mSearch = new SearchRecordFile();
        mSearch.setOnSearchResultListener(this);
        // Results arrive asynchronously in searchResult or searchError.
        mSearch.searchFile(devId, fileInfo);
    }

    @Override
    public void searchResult(Object data) {
        LoadingDialog.getInstance(this).dismiss();
        // A null result means no recording was found in the window.
        if (null == data) {
            Toast.makeText(this, FunSDK.TS("menu_video_tip"), Toast.LENGTH_SHORT).show();
            return;
        }

        // 根据时间查询视频
        Intent it = new Intent(this, PlayBackActivity.class);
        it.putExtra("year", startTime[0]);
        // Same zero-based month conversion as the cloud path.
        it.putExtra("month", startTime[1] - 1);
        it.putExtra("day", startTime[2]);
        it.putExtra("hour", startTime[3]);
        it.putExtra("min", startTime[4]);
        it.putExtra("sec", startTime[5]);
        it.putExtra("devId", devId);
        it.putExtra("fromActivity", getClass().getSimpleName());
        it.putExtra("idrStartPlay", Define.isIDR(mDevType) ? 1 : 0);
        it.putExtra("devType", mDevType);
        this.startActivity(it);
    }

    @Override
    public void searchError(Message msg, MsgContent ex) {
        LoadingDialog.getInstance(this).dismiss();
        // -11301 opens a password dialog whose retry calls onSendMsg; -400010 shows a not-found
        // toast; other codes only close the loading dialog.
        if (msg.arg1 == -11301) {
            XMPromptDlg.onShowPasswordErrorDialog(this, DataCenter.Instance().GetDBDeviceInfo(devId), msg.what, this);
        } else if (msg.arg1 == -400010) {
            Toast.makeText(this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSendMsg(int msgId) {
        // Reuses mSearch and fileInfo, so searchAlarmFile must have run first.
        mSearch.searchFile(devId, fileInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("dbg-------", "onNewIntent");
        // setIntent comes before initData so getIntent returns the new extras; fields such as
        // position and isLoadSuccess carry over from the previous picture.
        setIntent(intent);
        initData();
        super.onNewIntent(intent);
    }
}
