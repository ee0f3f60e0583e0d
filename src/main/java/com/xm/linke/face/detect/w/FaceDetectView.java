/*
 * Shows a front-camera preview in a centered box, crops each accepted preview frame to a centered
 * square and passes it as a bitmap to a FaceDetectPresent for face detection. The camera is opened
 * once at construction only to read its preview size, then reopened in surfaceCreated, which feeds
 * frames back through onPreviewFrame. Two flags gate frame intake: startFaceDetect is set by
 * startFaceDetect and stopFaceDetect, and detecting is set while a frame is being processed and
 * cleared in onDetectComplete, depending on continueAcceptAfterPreDetectDone. When a face is
 * found, the last frame is written as a JPEG on an IO thread and handed to OSSManager, and the
 * results are reported through FaceDetectCallback. setCameraRotation must run before the surface
 * is created for its rotation to apply.
 */
package com.xm.linke.face.detect.w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Size;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.xm.facedetect.p.IFaceDetectPresent;
import com.xm.linke.face.FaceFeature;
import com.xm.linke.face.detect.p.FaceDetectPresent;
import com.xm.linke.face.detect.utils.BitmapUtils;
import com.xm.linke.face.detect.utils.HardwareSupportUtil;
import com.xm.linke.face.detect.v.IFaceDetectView;
import com.sydevia.manager.OSS.OSSManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaceDetectView extends FrameLayout implements IFaceDetectView, SurfaceHolder.Callback, Camera.PreviewCallback{


    private static final int SURFACE_WIDTH_LIMIT = 480;
    /**
     * Frame rate requested from the camera in startPreviewCamera.
     */
    private static final int PREVIEW_FRAME = 15;
    protected WindowManager mWindowsManager;
    protected int mScreenWidth, mScreenHeight;
    protected Context mContext;
    public IFaceDetectPresent mFaceDetectPresent;
    protected SurfaceDrawView mSurfaceDrawView;
    protected SurfaceView mCameraSurface;
    private FrameLayout.LayoutParams mCommonLayoutParams;
    /**
     * Display orientation in degrees computed by setCameraRotation and applied the next time the
     * preview starts in surfaceCreated.
     */
    private int mCameraPreviewRotation ;
    /**
     * Set by startFaceDetect and cleared by stopFaceDetect; onPreviewFrame ignores frames while it
     * is false.
     */
    private boolean startFaceDetect;
    private Camera mCamera;
    /**
     * Camera preview size in the sensor's landscape orientation, so width is the long side;
     * getPreviewWidth and getPreviewHeight swap it for portrait.
     */
    private Size mPreviewSize;
    /**
     * Time the preview was last started; onPreviewFrame skips frames for the first 500 ms after
     * it.
     */
    private long startTime;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private FaceDetectCallback mFaceDetectCallback;
    /**
     * Crop rectangle in landscape frame coordinates, computed once by cacheYuvCropRect on the
     * first accepted frame.
     */
    private Rect mYuvCropRegion;
    private FaceFeatureCompareCallback mFaceFeatureCompareCallback;
    private static final int CAMERA_ID = Camera.CameraInfo.CAMERA_FACING_FRONT;

    public FaceDetectView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FaceDetectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FaceDetectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init(){
        mContext = getContext();
        setBackgroundColor(Color.WHITE);
        getWindowsInformation();
        // The presenter is created before the camera check, so it exists even when no surfaces are
        // added.
        mFaceDetectPresent = new FaceDetectPresent(getContext(), this);
        // Without a usable front camera, neither surface is added, leaving mCameraSurface and
        // mSurfaceDrawView null; setCameraRotation and stopFaceDetect check for that.
        if (!HardwareSupportUtil.supportCamera(getContext(), CAMERA_ID)) {
            Toast.makeText(getContext(), FunSDK.TS("can_not_get_camera"), Toast.LENGTH_LONG).show();
            return;
        }
        initCameraSurface();
        initSurfaceDrawView();
    }

    private void initCameraSurface() {
        mCameraSurface = new SurfaceView(getContext());
        mCamera = Camera.open(CAMERA_ID);
        mPreviewSize = HardwareSupportUtil.getMinSupportCameraSize(mCamera);
        mPreviewSize = null;
        if (mPreviewSize == null){
            mPreviewSize = mCamera.getParameters().getPreviewSize();
        } else {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        }
        // 竖屏显示，预览的宽高对调
        int height = mPreviewSize.width;
        int width = mPreviewSize.height;
        int previewWidth = mScreenWidth/2;
        int previewHeight = previewWidth*height/width;
        // The same layout params are reused for the draw view so it sits exactly over the camera
        // surface.
        FrameLayout.LayoutParams layoutParams = mCommonLayoutParams = new FrameLayout.LayoutParams(previewWidth, previewHeight);
        Log.e("initCameraSurface", width +" * "+ height);
        layoutParams.gravity = Gravity.CENTER;
        addView(mCameraSurface, layoutParams);
        // The camera is only needed here to read its size; startPreviewCamera opens it again once
        // the surface exists.
        mCamera.release();
        mCameraSurface.getHolder().addCallback(this);
    }

    /**
     * Sorts the given list in place by ascending width and returns the first size at least two
     * thirds of the screen width, or null if none is that wide; e.g. on a 1080 screen the
     * threshold is 720, so from widths 640, 800 and 1280 it picks 800.
     */
    private Size getSuitablePreviewSize(List<Size> supportedPreviewSizes){
        Collections.sort(supportedPreviewSizes, new CameraSizeComparator());
        Size previewSize;
        for (Size tmp : supportedPreviewSizes) {
            System.out.println("Mark --- >>>> width = " + tmp.width + "      height = " + tmp.height);
        }

        for (int i= 0; i< supportedPreviewSizes.size(); i++) {
            previewSize = supportedPreviewSizes.get(i);
            if (previewSize.width >= mScreenWidth * 2 / 3) {
                return previewSize;
            }
        }
        return null;
    }

    public class CameraSizeComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {

            // Only width is compared, so sizes with equal width count as equal and keep their
            // input order, since Collections.sort is stable.
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    private void initSurfaceDrawView() {
        mSurfaceDrawView = new SurfaceDrawView(getContext());
        addView(mSurfaceDrawView, mCommonLayoutParams);
    }

    private void startPreviewCamera(int cameraId, int previewRotation, SurfaceHolder holder){
        try {
            // Resetting the start time here restarts the 500 ms warm-up checked in onPreviewFrame.
            startTime = System.currentTimeMillis();
            mCameraId = cameraId;
            mCamera = Camera.open(cameraId);

            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // The first supported focus mode is taken as listed by the camera.
            parameters.setFocusMode(focusModes.get(0));
            parameters.setPreviewFrameRate(PREVIEW_FRAME);
            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(previewRotation);
            mCamera.setPreviewDisplay(holder);
            // Registers this view so every preview frame reaches onPreviewFrame.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException e) {
            // Only IOException from setPreviewDisplay is caught; other camera errors propagate to
            // the caller.
            Log.e("camera", "Error setting camera preview: " + e.getMessage());
        }
    }

    public void destory() {
        // Detection is stopped before the camera, so the callback receives onDetectStop while the
        // preview is still live.
        stopFaceDetect();
        stopPreviewCamera();
    }

    private void stopPreviewCamera(){
        try{
            // The preview callback is cleared before stopping so no frame arrives during release;
            // any exception in these steps is ignored, so repeated calls from destory,
            // surfaceDestroyed and onDetachedFromWindow raise no error.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        }
        catch (Exception e){}
    }

    public void setCameraRotation(int degrees){
        // Returns early when init found no camera and created no surface.
        if (mCameraSurface == null) {
            return;
        }
        // 根据屏幕旋转角度计算相机预览的显示方向
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(CAMERA_ID, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // 前置摄像头需补偿镜像
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Back camera: e.g. orientation 90 with screen rotation 90 gives 0.
            result = (info.orientation - degrees + 360) % 360;
        }
        this.mCameraPreviewRotation =  result;
    }


    @Override
    public void onDetectProcessError(String errorText) {
    }

    @Override
    public void onDetectProcessing(int index, CharSequence tip) {
        Log.e("onDetectProcessing", tip.toString());
    }

    long faceStartTime;
    boolean detecting;

    @Override
    public void onDetectComplete(int index, FaceFeature[] faces) {
        Log.e("onDetectComplete", "consume "+ (System.currentTimeMillis() - faceStartTime) + "ms and result is "+ Arrays.toString(faces));

        // With the base hook returning true, detecting becomes false and the next frame is
        // accepted at once; a subclass returning false keeps intake paused until restartAccept.
        detecting = !continueAcceptAfterPreDetectDone();
        String hintText = "";
        // -4 covers both no face and a detectResult of -2; only a detectResult of 0 yields 0.
        int responseCode = -4;
        // faces must be non-null here, since its length is read directly.
        if(faces.length == 0){
            responseCode = -4;
            hintText = FunSDK.TS("not_a_face");
        }else if(faces[0].detectResult == -2){//错误码
            responseCode = -4;
            hintText = FunSDK.TS("wrong_coner");
        }else if(faces[0].detectResult == 0){
            responseCode = 0;
            // The frame bitmap is copied because the field is replaced by the next accepted frame
            // and recycled on detach while the write is still pending.
            final Bitmap faceBitmap = bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : null;

        	disposable= Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    // Each successful detection overwrites the same file,
                    // faceImage/tempFaceImage.jpg, under the app's files directory, creating the
                    // folder on first use.
                    File sdDir = getContext().getFilesDir();//获取应用私有目录
                    String filePath = sdDir.getAbsolutePath() + File.separator + "faceImage";//拼成路径
                    File faceImageDir = new File(filePath);
                    if (!faceImageDir.exists()) {//不存在
                        faceImageDir.mkdir();
                    }
                    filePath = filePath + File.separator + "tempFaceImage.jpg";
                    FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                    try {
                        if (faceBitmap != null) {
                            //进行压缩
                            faceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        }
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                    e.onNext(filePath);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String path) throws Exception {
                            // Disposes the subscription once the path has arrived on the main
                            // thread, then passes the saved file to OSSManager.
                            if (disposable!=null && !disposable.isDisposed()) {
                                disposable.dispose();
                                disposable = null;
                            }
                            OSSManager.getInstance(getContext()).refreshTokenAndUpload(path);
                        }
                    });
        }
        // Reported synchronously, before the file is written; mFaceDetectCallback must have been
        // set, as it is not null-checked here.
        mFaceDetectCallback.onDetectDone(responseCode, faces, hintText);
    }

    /**
     *
     * @return 来控制人脸识别后是否继续接收数据
     */
    protected boolean continueAcceptAfterPreDetectDone(){
        // Subclass hook read in onDetectComplete: true reopens frame intake right after each
        // detection, false leaves it closed.
        return true;
    }

    protected void restartAccept(){
        // Clears the detecting gate so onPreviewFrame accepts the next frame.
        detecting = false;
    }

    protected void pauseAccept(){
        // Sets the detecting gate so onPreviewFrame drops frames until restartAccept.
        detecting = true;
    }

    @Override
    public int getPreviewWidth() {
        return mPreviewSize.height;//Notice the height and width, we are in portrait
    }

    @Override
    public int getPreviewHeight() {
        return mPreviewSize.width;
    }

    public void getWindowsInformation() {
        mWindowsManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point out = new Point();
        if(null != mWindowsManager){
            // If the window manager is null, the screen size stays 0 and initCameraSurface sizes
            // the preview box to 0.
            mWindowsManager.getDefaultDisplay().getSize(out);
            mScreenWidth = out.x;
            mScreenHeight= out.y;
        }
    }

    @Override
    public RectF getFaceDetectBoundRectF() {
        return mSurfaceDrawView.getFaceBoundRect();
    }

    /**
     * SurfaceHolder.Callback***********************************************************************
     */

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Uses the rotation stored by setCameraRotation, so that call must precede surface
        // creation.
        startPreviewCamera(mCameraId, mCameraPreviewRotation, holder);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("camera","surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (holder.getSurface() != null) {
            stopPreviewCamera();
        }
    }

    public boolean isFaceDetecting(){
        return startFaceDetect;
    }

    public void startFaceDetect(){
        startFaceDetect = true;
        if (mFaceDetectCallback != null) {
            mFaceDetectCallback.onDetectStart();
        }
    }

    public void stopFaceDetect(){
        startFaceDetect = false;
        // Clearing detecting as well ensures a later startFaceDetect is not blocked by a detection
        // still marked in progress.
        detecting = false;
        if (mSurfaceDrawView != null) {
            // Passing null clears any face drawn on the overlay.
            mSurfaceDrawView.drawFaceFeature(null);
        }
        if (mFaceDetectCallback != null) {
            mFaceDetectCallback.onDetectStop();
        }
    }

    /**
     * Last frame passed to detection; onDetectComplete copies it for saving.
     */
    private Bitmap bitmap;
    /**
     * Camera.PreviewCallback***********************************************************************
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long delayTime = System.currentTimeMillis() - startTime;

        // Three gates: detection started, at least 500 ms since the preview began, and no frame
        // already in detection.
        if(startFaceDetect && delayTime > 500 &&!detecting){//打开预览半秒后才开始检测
            // Set before processing, so frames arriving during detection are dropped until
            // onDetectComplete or restartAccept clears it.
            detecting = true;
            faceStartTime = System.currentTimeMillis();

            //限定只有人脸提取框内数据去识别处理
            cacheYuvCropRect();
            long s = System.currentTimeMillis();
            // Crops and JPEG-encodes only the square region in the raw NV21 frame, which uses the
            // landscape preview dimensions.
            byte[] rectData = decodeYuv2ByteArray(data, ImageFormat.NV21, mPreviewSize.width, mPreviewSize.height, mYuvCropRegion);
            Log.e("decodeYuv2ByteArray", "consume "+(System.currentTimeMillis() - s) + "ms");

            s = System.currentTimeMillis();
            bitmap = decodeBitmap(rectData);
            Log.e("decodeBitmap", "consume "+ (System.currentTimeMillis() - s) + "ms and final size is " + bitmap.getWidth() + " * "+bitmap.getHeight());
            // mFaceDetectCallback must be set before detection starts, as it is called without a
            // null check.
            mFaceDetectCallback.onPreviewFrame(bitmap);
            mFaceDetectPresent.faceDetect(0,
                    bitmap);
        }
    }

    private Bitmap decodeBitmap(byte[] rectData){
        Bitmap bitmap = compressFrame2Bitmap(rectData, mYuvCropRegion.width(), mYuvCropRegion.height());
        if(bitmap == null){
            return null;
        }
        Matrix matrix = new Matrix();
        // Rotates the landscape crop upright, then mirrors it horizontally for the front camera
        // view.
        matrix.postRotate(-90);
        matrix.postScale(-1, 1);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float percent;
        // Scales so the shorter side becomes 300 pixels; e.g. a 480x480 crop gives percent 1.6 and
        // scale 0.625, producing 300x300.
        if(width > height){
            percent = height*1.0f/300;
        }else{
            percent = width*1.0f/300;
        }

        matrix.postScale(1/percent, 1/percent);
        Bitmap nBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if(nBitmap != null){
            // The source is recycled only when a new bitmap was created, so exactly one bitmap is
            // returned and kept.
            bitmap.recycle();
            return nBitmap;
        }
        return bitmap;
    }

    private Bitmap compressFrame2Bitmap(byte[] rectData, int width, int height, int desWidth, int desHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = BitmapUtils.calculateInSampleSize(width, height, desWidth, desHeight);//计算压缩比例
        return BitmapFactory.decodeByteArray(rectData, 0, rectData.length, options);
    }

    private Bitmap compressFrame2Bitmap(byte[] rectData, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        return BitmapFactory.decodeByteArray(rectData, 0, rectData.length, options);
    }

    /**
     * 缓存时保留一次即可
     *
     */
    private void cacheYuvCropRect(){
        // Computed once, as the preview size does not change after init.
        if(mYuvCropRegion == null){
            int PV_WIDTH = mPreviewSize.height;
            int PV_HEIGHT = mPreviewSize.width;

            int centerX = PV_WIDTH/2;
            int centerY = PV_HEIGHT/2;

            // The square's side equals the portrait width, i.e. the preview's shorter side.
            int faceDetectBoundWidth = PV_WIDTH;
            int faceDetectBoundHeight = faceDetectBoundWidth;
            //以centerX,centerY为中心,取宽度一半,高度一半
            int cropX = centerX - faceDetectBoundWidth / 2;
            int cropY = centerY - faceDetectBoundHeight / 2;
            int cropRight = cropX + faceDetectBoundWidth;
            int cropBottom = cropY + faceDetectBoundHeight;

            // 原始帧为横向数据，坐标需对调
            mYuvCropRegion = new Rect(cropY, cropX, cropBottom, cropRight);

            Log.e("cacheYuvCropRect", mYuvCropRegion.toString());
        }
    }

    private byte[] decodeYuv2ByteArray(final byte[] data, int format, int width, int height, Rect rect) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        YuvImage yuvImage = new YuvImage(data, format, width, height, null);
        // Only the given rect is compressed, at JPEG quality 80, so the rest of the frame is never
        // encoded.
        yuvImage.compressToJpeg(rect, 80, baos);
        return baos.toByteArray();
    }
    /***************public***********************************************************************/
    public void setFaceDetectCallbackCallback(FaceDetectCallback faceDetectCallback){
        mFaceDetectCallback = faceDetectCallback;
    }

    public void setFaceFeatureCompareCallback(FaceFeatureCompareCallback faceFeatureCompareCallback) {
        mFaceFeatureCompareCallback = faceFeatureCompareCallback;
    }

    public void compareFaceFeature(float[] srcFeature, float[] dstFeature){
        // Detection stops before comparing so no new frames are processed during the comparison;
        // onCompareFaceFeatureDone restarts it on failure.
        stopFaceDetect();
        mFaceDetectPresent.compareFaceFeature(srcFeature, dstFeature);
    }

    @Override
    public void onStartCheckFaceFeature() {
        if (mFaceDetectCallback != null) {
            // Forwarded to the detect callback as the analysis stage.
            mFaceDetectCallback.onDetectAnalysis();
        }
    }

    @Override
    public void onCompareFaceFeatureDone(boolean success, float score) {
        if (!success) {
            // A failed comparison restarts detection before the result is reported.
            startFaceDetect();
        }
        if (mFaceFeatureCompareCallback != null) {
            mFaceFeatureCompareCallback.onFeatureCompareDone(success, score);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //避免内存泄漏
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        // Releases the last frame bitmap and then the camera.
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        stopPreviewCamera();
    }

    private Disposable disposable;
    /***************interface***********************************************************************/
    public interface FaceDetectCallback {
        /**
         * Called from startFaceDetect.
         */
        void onDetectStart();
        void onDetectAnalysis();
        /**
         * respCode is 0 when a face was found and -4 otherwise; logResult carries the localized
         * hint text, which is empty on success.
         */
        void onDetectDone(int respCode, FaceFeature[] faces, String logResult);
        void onDetectStop();
        /**
         * Receives each cropped, rotated frame just before it goes to detection.
         */
        void onPreviewFrame(Bitmap bitmap);
    }

    public interface FaceFeatureCompareCallback {
        /**
         * When success is false, detection has already been restarted.
         */
        void onFeatureCompareDone(boolean success, float score);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
