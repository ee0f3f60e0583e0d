/*
 * Hosts a face feature extraction view. On creation it sets the window to full brightness, makes
 * this activity the view's detection callback with the current display rotation, and toggles
 * detection. Detection callbacks drive the UI: analysis shows a loading dialog, completion shows
 * the message and hides the dialog, and a stop ends the activity. finish reports RESULT_CODE as
 * the activity result.
 */
package com.xm.linke.face;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.linke.face.detect.utils.HardwareSupportUtil;
import com.xm.linke.face.detect.w.FaceDetectView;
import com.xm.linke.face.detect.w.FaceFeatureExtractView;

public class CameraActivity extends BaseActivity implements FaceDetectView.FaceDetectCallback {
    TextView process;
    FaceFeatureExtractView mFaceDetectView;
    private XTitleBar mXTileBar;
    /**
     * Passed to setResult in finish; it is 0 by default and set to -1 by onDetectStop, the values
     * of Activity.RESULT_CANCELED and RESULT_OK.
     */
    private int RESULT_CODE = 0;

    protected int layoutRes() {
        return R.layout.activity_camera;
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(layoutRes());
        APP.SetCurActive(this);
        initActivity();
        // 255 is the top of the 0-255 scale that setLight expects.
        setLight(this, 255);
        changePreviewCamera();
    }

    private void setLight(Activity context, int brightness) {
        WindowManager.LayoutParams lp = context.getWindow()
                .getAttributes();
        // Maps 0-255 onto the window's 0.0-1.0 brightness range, so 255 gives 1.0 and 128 about
        // 0.5.
        lp.screenBrightness = brightness * (1f / 255f);
        context.getWindow().setAttributes(lp);
    }

    protected void initActivity() {
        process = (TextView) findViewById(R.id.process);
        mFaceDetectView = (FaceFeatureExtractView) findViewById(R.id.face_detect_view);
        int rotation = HardwareSupportUtil.getDisplayRotation(this);
        // Registering this activity routes the view's detection events to the FaceDetectCallback
        // methods below.
        mFaceDetectView.setFaceDetectCallbackCallback(this);
        mFaceDetectView.setCameraRotation(rotation);

        mXTileBar = (XTitleBar) findViewById(R.id.face_detect_page_title);
        mXTileBar.setLeftClick(new XTitleBar.OnLeftClickListener() { 
            @Override
            public void onLeftclick() {
                 finish();
            }
        });

    }

    @Override
    public void OnClicked(int id) {

    }

    /**
     * 开始或停止人脸检测
     */
    public void changePreviewCamera() {
        //检测人脸
        if (mFaceDetectView.isFaceDetecting()) {
            mFaceDetectView.stopFaceDetect();
        } else {
            mFaceDetectView.startFaceDetect();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    protected void onResume() {
        mFaceDetectView.startFaceDetect();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFaceDetectView.startFaceDetect();
        super.onPause();
    }

    @Override
    public void finish() {
        // The result is set just before the base finish, so every exit path, including the title
        // bar's left click, returns RESULT_CODE.
        setResult(RESULT_CODE);
        super.finish();
    }

    @Override
    public void onDetectStart() {
    }

    @Override
    public void onDetectStop() {
        // -1 is set before finish so that the caller receives it as the result.
        RESULT_CODE = -1;
        finish();
    }

    @Override
    public void onPreviewFrame(Bitmap bitmap) {

    }

    @Override
    public void onDetectAnalysis() {
        // Shown here and dismissed in onDetectDone.
        getLoadingDlg().show();
    }

    /*** 检测结果处理 */
    @Override
    public void onDetectDone(int respCode, FaceFeature[] faceFeatures, String msg) {
        process.setText(msg);
        getLoadingDlg().dismiss();
    }
}
