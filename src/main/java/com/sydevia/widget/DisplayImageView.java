/*
 * Shows a still image in one of two ways: in a plain ImageView, or in a VRSoftGLView that dewarps
 * it when the JPEG carries fisheye EXIF data. setImagePath reads the EXIF header to choose the
 * mode, makes one of the two stacked children visible, and calls onDrawImage. A fisheye picture
 * can only be drawn once the GL view is ready, so the renderer's onSurfaceChanged runs onDrawImage
 * again after the surface exists. Hosts must forward onResume and onPause to the GL view, and
 * touches are swallowed here unless gesture handling is turned on.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.ui.media.FishEyeParams;
import com.ui.media.FishEyeVidType;
import com.vatics.dewarp.FecCenter;
import com.vatics.dewarp.GL2JNIView;
import com.xm.csee.R;
import com.xmgl.vrsoft.VRSoftGLView;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DisplayImageView extends RelativeLayout {
    private static final String TAG = "DisplayImageView";
    private ImageView mImageView;
    private VRSoftGLView mVRSoftGLView;

    public static final int GENERAL_PICTURE = 0;
    public static final int FISH_EYE_PICTURE = 1;
    private FecCenter fecCenter = null;

    /**
     * -1 means no image has been set yet; isNeedChangeViewSize treats it the same as a fisheye
     * picture.
     */
    private int mType = -1;
    private int mDefaultBackground;

    private FishEyeParams fishEyeParams;
    private String filePath;
    private boolean hasGestureOperate;
    /**
     * Set by onDrawImage when decoding gives a bitmap and cleared when decoding fails; a null,
     * empty or missing path leaves it unchanged.
     */
    private boolean showImageSuccess = false;


    public DisplayImageView(Context context) {
        this(context, null);
    }

    public DisplayImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisplayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DisplayImageView);
        // Index 0 of the styleable is the resource shown when decoding fails, white by default.
        mDefaultBackground = typedArray.getResourceId(0, android.R.color.white);
        init(getContext());
        typedArray.recycle();
    }

    private void init(Context context) {
        // Both children share one params object, full size and centered, so they lie on top of
        // each other and visibility alone decides which one shows.
        LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLayoutParams.addRule(CENTER_IN_PARENT);

        mVRSoftGLView = new VRSoftGLView(context);
        addView(mVRSoftGLView, mLayoutParams);
        mVRSoftGLView.setDoubleTap(false);

        mImageView = new ImageView(context);
        addView(mImageView, mLayoutParams);
        // Both children start hidden, and setImagePath later makes one of them visible.
        mImageView.setVisibility(GONE);
        mVRSoftGLView.setVisibility(GONE);
        mVRSoftGLView.setRendererCallback(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // This callback runs on the GL thread. Posting moves the drawing onto the UI
                // thread. It draws fisheye pictures once the GL view becomes ready.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onDrawImage();
                    }
                });
            }

            @Override
            public void onDrawFrame(GL10 gl) {

            }
        });
    }

    public void onResume() {
        if (mVRSoftGLView != null) {
            mVRSoftGLView.onResume();
        }
    }

    public void onPause() {
        if (mVRSoftGLView != null) {
            mVRSoftGLView.onPause();
        }
    }

    private void onDrawImage() {
        // A null or empty path, or a missing file, returns without touching the current picture or
        // the success flag.
        if (filePath != null && !filePath.equals("")) {
            File mFile = new File(filePath);
            if (mFile.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
                Bitmap mBmp = BitmapFactory.decodeFile(filePath, opts);
                if (mBmp != null) {
                    Log.d(TAG, "开始绘制图片....");
                    setShowImageSuccess(true);
                    if (mType == GENERAL_PICTURE) {
                        mImageView.setImageBitmap(mBmp);
                    } else if (mType == FISH_EYE_PICTURE && mVRSoftGLView != null && mVRSoftGLView.hasReady()) {
                        // A dewarp center is built only when the params report an offset;
                        // otherwise the field is passed on as it is.
                        if (fishEyeParams.hasOffset()) {
                            fecCenter = new FecCenter(fishEyeParams.imageWidth, fishEyeParams.imageHeight, fishEyeParams.xCenter,
                                    fishEyeParams.yCenter, fishEyeParams.radius);
                        }
                        // A 180 VR picture sets view type 1 and a 360 VR picture sets type 0;
                        // other vid types set neither type nor params, and only the bitmap is
                        // passed to the view.
                        if (fishEyeParams.vidType == FishEyeVidType.GENERAL_180VR) {
                            mVRSoftGLView.setType(1);
                            mVRSoftGLView.setFecParams(GL2JNIView.FecType.GENERAL_180VR, fecCenter);
                        } else if (fishEyeParams.vidType == FishEyeVidType.GENERAL_360VR) {
                            mVRSoftGLView.setType(0);
                            mVRSoftGLView.setFecParams(GL2JNIView.FecType.GENERAL_360VR, fecCenter);
                        }
                        mVRSoftGLView.setNewBitmap(mBmp);
                        Log.d(TAG, "setNewBitmap");
                    }
                } else {
                    // A file that exists but does not decode shows the default resource and clears
                    // the success flag.
                    mImageView.setImageResource(mDefaultBackground);
                    setShowImageSuccess(false);
                }
            }
        }
    }

    public void setFishEyeParams(FishEyeParams params) {
        this.fishEyeParams = params;
    }

    public void setImagePath(String imagePath) {
        this.filePath = imagePath;
        // A null EXIF fisheye frame means the picture is treated as a plain image.
        SDK_FishEyeFrame fishFrame = FunSDK.JPGHead_Read_Exif(imagePath);
        if (fishFrame == null) {
            mType = GENERAL_PICTURE;
            mImageView.setVisibility(VISIBLE);
            mVRSoftGLView.setVisibility(GONE);
            onDrawImage();
        } else {
            mImageView.setVisibility(GONE);
            mVRSoftGLView.setVisibility(VISIBLE);
            mType = FISH_EYE_PICTURE;
            setFishEyeParams(new FishEyeParams(fishFrame));
            onDrawImage();
        }

        // isNeedChangeViewSize also recolors the parent; for plain pictures the view is then
        // stretched to match its parent.
        if (isNeedChangeViewSize()) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.width = LayoutParams.MATCH_PARENT;
            requestLayout();
        }
    }

    /**
     * Besides returning the answer, this sets the parent's background: black when no image is set
     * or the image is fisheye, dark grey for plain pictures.
     */
    public boolean isNeedChangeViewSize() {
        boolean isNeedChangeViewSize;
        if (mType == -1 || mType == FISH_EYE_PICTURE) {
            isNeedChangeViewSize = false;
            if (getParent() != null) {
                ((ViewGroup) getParent()).setBackgroundColor(Color.BLACK);
            }
        } else {
            isNeedChangeViewSize = true;
            if (getParent() != null) {
                ((ViewGroup) getParent()).setBackgroundColor(Color.parseColor("#323232"));
            }
        }
        return isNeedChangeViewSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With gestures off, every event is intercepted and returns true, so no child, the GL view
        // included, receives touches; with gestures on, RelativeLayout's default interception
        // applies.
        if (isHasGestureOperate()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return true;
        }
    }

    public boolean isHasGestureOperate() {
        return hasGestureOperate;
    }

    public void setHasGestureOperate(boolean hasGestureOperate) {
        this.hasGestureOperate = hasGestureOperate;
    }

    /**
     * Only the plain-picture child is exposed, and the GL view stays private.
     */
    public ImageView getGeneralImageView() {
        return mImageView;
    }


    public boolean isShowImageSuccess() {
        return showImageSuccess;
    }

    public void setShowImageSuccess(boolean showImageSuccess) {
        this.showImageSuccess = showImageSuccess;
    }
}
