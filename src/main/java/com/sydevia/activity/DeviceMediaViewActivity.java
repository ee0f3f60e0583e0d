/*
 * Shows one device picture passed in the intent as "fileData" and lets the user save it to the
 * photo folder. It first looks for a copy already downloaded to the temporary folder, then for one
 * already saved. If neither exists, it asks FunSDK to download the file to the temporary path, and
 * OnFunSDKResult shows the image when the completion message arrives. Saving copies the temporary
 * file to the photo path, so the save button is enabled only while a temporary copy is shown.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.DataUtils;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.FileUtils;
import com.sydevia.widget.DisplayImageView;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 设备图片页面
 *
 */
public class DeviceMediaViewActivity extends BaseActivity {

    private XTitleBar mTitleBar;
    private TextView mPhotoDescribe;
    private H264_DVR_FILE_DATA mInfo;
    private DisplayImageView image;
    private ProgressBar loading;
    private PhotoViewAttacher mAttacher;

    //图片下载到临时目录，需要保存时将文件保存到用户目录
    //保存流程：1、将图片文件下载到临时目录；2、用户点击保存时将文件拷贝到用户目录
    private String oldPath;
    private String newPath;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_media_view);
        // Without the file record nothing can be shown or downloaded, so the activity closes.
        mInfo = (H264_DVR_FILE_DATA) getIntent().getSerializableExtra("fileData");
        if (mInfo == null) {
            finish();
            return;
        }
        image = (DisplayImageView) findViewById(R.id.iv_qrcode);
        loading = (ProgressBar) findViewById(R.id.pb_qrcode);
        mTitleBar = (XTitleBar) findViewById(R.id.device_media_title);
        mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mPhotoDescribe = (TextView) findViewById(R.id.photo_describe);
        File pack = new File(MyApplication.PATH_PHOTO);
        if (!pack.exists()) {
            pack.mkdirs();
        }
        // The same name is used for both the temporary and the saved path, so a picture that is
        // already downloaded or saved is found again later.
        String tempFileName = DataUtils.getDownloadFileNameByData(mInfo, 1, false);
        mPhotoDescribe.setText(tempFileName + FunSDK.TS("Size") + mInfo.st_1_size + FunSDK.TS("KB"));

        oldPath = MyApplication.PATH_CAPTURE_TEMP + File.separator + tempFileName;
        newPath = MyApplication.PATH_PHOTO + File.separator + tempFileName;
        loading.setVisibility(View.VISIBLE);
        // The temporary copy is checked first. If only the saved copy exists, it is shown but save
        // stays disabled, because there is no temporary file to copy.
        if (onShowImageView(oldPath) || onShowImageView(newPath)) {
            findViewById(R.id.save_btn).setEnabled(new File(oldPath).exists());
        }else {
            // The download writes to oldPath, and OnFunSDKResult takes over once it finishes.
            FunSDK.DevDowonLoadByFile(GetId(), GetCurDevId(), G.ObjToBytes(mInfo), oldPath, 0);
            findViewById(R.id.save_btn).setEnabled(false);
        }
        image.setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);

        //修改控件的长宽
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = XUtils.getScreenWidth(this);
        // Height is set equal to width, giving a square image area as wide as the screen.
        layoutParams.height = layoutParams.width;
        image.setLayoutParams(layoutParams);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.save_btn:
                // On success the new file is reported to FileUpdate and the page closes; on
                // failure a toast is shown and the page stays open.
                if (FileUtils.copyFile(oldPath, newPath)) {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    FileUpdate.getInstance().onUpdateImageFile(0, newPath);
                    finish();
                }else {
                    Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // On any error save is disabled, since the temporary file may be missing or incomplete.
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
            findViewById(R.id.save_btn).setEnabled(false);
        }else {
            switch (msg.what) {
                case 5116:
                    loading.setVisibility(View.VISIBLE);
                    break;
                case 5117:
                    // When the completion message arrives, the result is checked by whether the
                    // file exists. If it is missing, any partial file is removed and the page
                    // closes.
                    if (onShowImageView(oldPath)) {
                        findViewById(R.id.save_btn).setEnabled(true);
                    }else {
                        //下载失败，删除下载临时文件；
                        FileUtils.deleteFile(oldPath);
                        Toast.makeText(this, FunSDK.TS("download_failure"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                default:
                    break;

            }
        }
        return 0;
    }

    private boolean onShowImageView(String path) {
        // An empty path or a missing file returns false and leaves the spinner visible.
        if (XUtils.notEmpty(path) && new File(path).exists()) {
            loading.setVisibility(View.GONE);
            image.setImagePath(path);
            image.setHasGestureOperate(true);
            // The zoom attacher is created only once, however many times an image is shown.
            if (mAttacher == null) {
                mAttacher = new PhotoViewAttacher(image.getGeneralImageView());
            }
            return true;
        }
        return false;
    }

}
