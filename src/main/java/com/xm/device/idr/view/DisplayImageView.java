/*
 * Shows either a flat bitmap in an ImageView or a fisheye JPEG through a VRSoftGLView, creating
 * each child view only when it is first needed. Setting a flat image hides the GL view.
 * setImagePath decodes the file and reads its fisheye parameters from the EXIF data, then calls
 * onDrawImage; the renderer's onSurfaceChanged posts onDrawImage again, so an image decoded before
 * the GL surface existed is still drawn. setDefaultSrc with a loading time starts a one-thread
 * scheduler whose ShowPicCountdown task re-blurs the placeholder ten times, each pass leaving a
 * taller top strip sharp. onDrawImage and detaching stop that scheduler, and detaching also
 * recycles the decoded bitmap.
 */
package com.xm.device.idr.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lib.FunSDK;
import com.ui.media.FishEyeParams;
import com.ui.media.FishEyeVidType;
import com.vatics.dewarp.FecCenter;
import com.vatics.dewarp.GL2JNIView;
import com.xm.device.idr.utils.BitmapUtils;
import com.xmgl.vrsoft.VRSoftGLView;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/***
 * 显示图片的自定义View
 * 支持普通图片和鱼眼图片
 */
public class DisplayImageView extends RelativeLayout {
    public static final int GENERAL_PICTURE = 0;                //普通图片
    public static final int FISH_EYE_PICTURE = 1;               //鱼眼图片
    private Bitmap mBitmap;
    private int mDefaultSrcId;
    /**
     * Starts at -1 unless the five-argument constructor sets it. setDefaultSrc and setResource
     * switch it to GENERAL_PICTURE, setImagePath switches it to FISH_EYE_PICTURE, and onDrawImage
     * renders through GL only for FISH_EYE_PICTURE.
     */
    private int mType = -1;                                     //图片类型
    private FishEyeParams fishEyeParams;                        // 鱼眼参数
    private ImageView mImageView;
    private VRSoftGLView mVRSoftGLView;
    private boolean hasGestureOperate;                          // 是否支持手势操作
    private ScheduledExecutorService mCutService;               //默认图片逐步去模糊的定时器
    private ShowPicCountdown mShowPicCountdown;                 //逐步去模糊任务
    /**
     * Each ShowPicCountdown run advances this on the scheduler thread, and the blur step reads it
     * on the main thread. It is a float so that mCount / MAX_COUNT divides without truncating, and
     * each timed setDefaultSrc call resets it to 0.
     */
    private float mCount;                                       //已执行的步数
    private static final float MAX_COUNT = 10;                 //去模糊的总步数
    private FecCenter fecCenter = null;                          // 鱼眼矫正Native库封装

    public DisplayImageView(Context context) {
        super(context);
    }

    public DisplayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The type argument is ignored here and in the next constructor; only the five-argument
     * constructor stores it.
     */
    public DisplayImageView(Context context, AttributeSet attrs, int type) {
        super(context, attrs);
    }

    public DisplayImageView(Context context, AttributeSet attrs, int defStyleRes, int type) {
        super(context, attrs, defStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DisplayImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int type) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mType = type;
    }

    /**
     * Delegates to the three-argument constructor, which drops type, so mType stays -1 until a
     * setter runs.
     */
    public DisplayImageView(Context context, int type) {
        this(context, null, type);
    }

    /**
     * 设置默认图片
     *
     * @param res 图片id
     */
    public void setDefaultSrc(int res) {
        mType = GENERAL_PICTURE;
        if (mImageView == null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mImageView = new ImageView(getContext());
            addView(mImageView, params);
            mImageView.setBackgroundResource(android.R.color.black);
        }
        // A fresh bitmap is decoded on each call. rsBlur blurs it in place with radius 10 and
        // returns the same object; below API 17 it is returned unblurred.
        Bitmap b = BitmapFactory.decodeResource(mImageView.getResources(), res);
        b = BitmapUtils.rsBlur(mImageView.getContext(), b, 10);
        mImageView.setImageBitmap(b);
        if (mVRSoftGLView != null) {
            mVRSoftGLView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置默认图片（毛玻璃处理效果逐步消退,小于5.0版本直接整张模糊）
     *
     * @param res 图片id
     * @param loadingTime 去模糊的总时长（毫秒）
     */
    public void setDefaultSrc(int res, int loadingTime) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setDefaultSrc(res);
        } else {
            mType = GENERAL_PICTURE;
            if (mImageView == null) {
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mImageView = new ImageView(getContext());
                addView(mImageView, params);
                mImageView.setBackgroundResource(android.R.color.black);
            }
            mDefaultSrcId = res;
            // Shuts down any earlier countdown so that two schedulers never step the same
            // ImageView. A step already posted to the main looper still runs.
            if (mShowPicCountdown != null && mCutService != null) {
                mCutService.shutdown();
                mCutService = null;
                mShowPicCountdown = null;
            }
            mCount = 0;
            mShowPicCountdown = new ShowPicCountdown();
            mCutService = Executors.newScheduledThreadPool(1);
            // The period is loadingTime / 10; for example, 2000 gives one step every 200 ms, with
            // the first step at once. Steps 0 to 9 blur shrinking strips and step 10 shows the
            // sharp image. The task keeps firing after that until the scheduler is shut down. A
            // loadingTime below 10 truncates the period to 0, which scheduleAtFixedRate rejects
            // with an IllegalArgumentException.
            mCutService.scheduleAtFixedRate(mShowPicCountdown, 0, (long) (loadingTime / 10.0f), TimeUnit.MILLISECONDS);
            if (mVRSoftGLView != null) {
                mVRSoftGLView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置图片资源
     *
     * @param res 图片bitmap
     */
    public void setResource(Bitmap res) {
        mType = GENERAL_PICTURE;
        // Unlike setDefaultSrc, this path gives a newly created ImageView no black background.
        if (mImageView == null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mImageView = new ImageView(getContext());
            addView(mImageView, params);
        }
        mImageView.setImageBitmap(res);
        if (mVRSoftGLView != null) {
            mVRSoftGLView.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards to the GL view and does nothing until setImagePath has created it.
     */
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

    // 显示已加载的图片
    private void onDrawImage() {
        // Reached both directly from setImagePath and from the posted surface callback. It does
        // nothing when decoding failed or the bitmap has been recycled.
        if (mBitmap != null && (!mBitmap.isRecycled())) {
            // A real image replaces the blurred placeholder, so the countdown must stop or it
            // would overwrite the ImageView later.
            if (mShowPicCountdown != null && mCutService != null) {
                mCutService.shutdown();
                mCutService = null;
                mShowPicCountdown = null;
            }
            // When hasReady() reports false, nothing is drawn here; drawing then depends on the
            // later call posted from onSurfaceChanged.
            if (mType == FISH_EYE_PICTURE && mVRSoftGLView != null && mVRSoftGLView.hasReady()) {
                // 处理鱼眼显示
                if(fishEyeParams.vidType != null){
                    // Reset so that a centre from an earlier image is not reused; null is passed
                    // to setFecParams when there is no offset.
                    fecCenter = null;
                    if(fishEyeParams.hasOffset()){
                        // 有偏移
                        fecCenter = new FecCenter(fishEyeParams.imageWidth, fishEyeParams.imageHeight, fishEyeParams.xCenter, fishEyeParams.yCenter, fishEyeParams.radius);
                    }
                    // GENERAL_180VR maps to type 1 and GENERAL_360VR to type 0. Any other vidType
                    // sets neither and only hands over the bitmap.
                    if (fishEyeParams.vidType == FishEyeVidType.GENERAL_180VR) {
                        mVRSoftGLView.setType(1);
                        mVRSoftGLView.setFecParams(GL2JNIView.FecType.GENERAL_180VR,fecCenter);
                    } else if (fishEyeParams.vidType == FishEyeVidType.GENERAL_360VR) {
                        mVRSoftGLView.setType(0);
                        mVRSoftGLView.setFecParams(GL2JNIView.FecType.GENERAL_360VR,fecCenter);
                    }
                    mVRSoftGLView.setNewBitmap(mBitmap);
                }else {
                    // Without a vid type, the image is shown flat: setResource hides
                    // the GL view and switches mType to GENERAL_PICTURE.
                    setResource(mBitmap);
                }
            }
        }
    }

    /**
     * 设置鱼眼参数
     *
     * @param _fishEyeParams 鱼眼参数对象
     */
    public void setFishEyeParams(FishEyeParams _fishEyeParams) {
        // setImagePath replaces this with parameters read from the file's EXIF data, so a value
        // set here before setImagePath is overwritten.
        fishEyeParams = _fishEyeParams;
    }

    /**
     * 从指定路径加载图片
     *
     * @param imagePath 图片路径
     */
    public void setImagePath(String imagePath) {
        // An empty path or a missing file leaves the view unchanged.
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {
                mType = FISH_EYE_PICTURE;
                if (mVRSoftGLView == null) {
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    mVRSoftGLView = new VRSoftGLView(getContext());
                    addView(mVRSoftGLView, params);
                    mVRSoftGLView.setRendererCallback(new GLSurfaceView.Renderer() {
                        @Override
                        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                        }

                        @Override
                        public void onSurfaceChanged(GL10 gl, int width, int height) {
                            // The renderer callback runs on the GL thread, so the draw is posted
                            // to the UI thread, where the view state is read.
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
                } else {
                    // On a later path the existing GL view is reused and shown again, because
                    // setDefaultSrc and setResource hide it.
                    mVRSoftGLView.setVisibility(View.VISIBLE);
                }
                // Must be read before onDrawImage, which dereferences fishEyeParams.vidType.
                fishEyeParams = new FishEyeParams(FunSDK.JPGHead_Read_Exif(imagePath));
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // decodeFile returns null for an unreadable image, and onDrawImage then does
                // nothing.
                mBitmap = BitmapFactory.decodeFile(imagePath, opts);
                onDrawImage();
            }
        }
    }

    /**
     * 是否支持手势操作
     *
     * @return true：支持，false：不支持
     */
    public boolean isHasGestureOperate() {
        return hasGestureOperate;
    }

    /**
     * 设置是否支持手势操作
     *
     * @param hasGestureOperate true：支持，false：不支持
     */
    public void setHasGestureOperate(boolean hasGestureOperate) {
        this.hasGestureOperate = hasGestureOperate;
    }

    /**
     * 每执行一次，模糊区域的起点下移一段，直至整张图片清晰
     */
    final class ShowPicCountdown implements Runnable {
        @Override
        public void run() {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Decoded again on every step because rsBlur modifies its input in place;
                    // blurring the previous step's result would pile the blur up.
                    Bitmap b = BitmapFactory.decodeResource(getResources(), mDefaultSrcId);
                    if (b != null) {
                        // With MAX_COUNT 10 and a 1000-pixel-high image, mCount 3 gives
                        // startHeight 300, so rows 300 to 999 are blurred and the top 300 rows
                        // stay sharp.
                        int startHeight = (int) ((mCount / MAX_COUNT) * b.getHeight());
                        int endHeight = b.getHeight();
                        // From mCount 10 on, startHeight reaches the height and the plain decoded
                        // image is shown.
                        if (startHeight >= endHeight) {
                            mImageView.setImageBitmap(b);
                            return;
                        }
                        b = BitmapUtils.rsBlur(mImageView.getContext(), b, 10, startHeight, endHeight);
                        mImageView.setImageBitmap(b);
                    }
                }
            });
            mCount++;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mShowPicCountdown != null && mCutService != null) {
            mCutService.shutdown();
            mCutService = null;
            mShowPicCountdown = null;
        }
        if (mBitmap != null && (!mBitmap.isRecycled())) {
            if (mImageView != null && mImageView.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) mImageView.getDrawable()).getBitmap() == mBitmap) {
                mImageView.setImageDrawable(null);
            }
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
