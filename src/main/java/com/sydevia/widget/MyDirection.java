/*
 * Turns single-finger drags and two-finger pinches into pan, tilt and zoom commands for the device
 * whose ID DataCenter holds as strOptDevID, sent through FunSDK under the user ID that
 * surfaceCreated registers. onInit must come first with eight drawable IDs, then each gesture is
 * fed in as onFingerTouchDown, onFingerTouchMove and onFingerTouchUp: down records the start point
 * and time, move picks a direction code from the offset and starts or redirects movement, and up
 * stops it at once or after a delay. isPTZState and mPendingPTZStop carry the moving state between
 * these calls, and when generalPTZ is false the lift sends one electronic PTZ command instead.
 * Pinches reach the zoom code through onTouchEvent and the scale listener methods.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.OPElecPTZControl;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.nostra13.universalimageloader.core.assist.deque.LinkedBlockingDeque;
import com.ui.base.APP;
import com.sydevia.xinterface.PtzControlListener;

import java.util.Queue;

/**
 * Listens to its own surface so it can register and unregister with FunSDK, and receives SDK
 * results and scale gestures itself.
 */
public class MyDirection extends SurfaceView implements SurfaceHolder.Callback,IFunSDKResult, ScaleGestureDetector.OnScaleGestureListener {
    private SurfaceHolder mSurfaceHolder;
    private int mHeight;
    private int mWidth;
    private Paint mPaint;
    /**
     * Eight arrow bitmaps decoded in init from mDirectiondb, indexed by mDirection 0 to 7 in
     * DrawDirection.
     */
    private Bitmap[] mDirectionBp;
    /**
     * Drawable resource IDs passed to onInit; init reads indexes 0 to 7, so the array needs at
     * least eight entries.
     */
    private int[] mDirectiondb;
    private int mDirection = -1;//当前操作的方向
    private int mLastTimeDirection = -1;//上一次操作的方向
    private int mUserId;
    private Context mContext;
    /**
     * Set only on touch-down, so electronicPTZ measures the whole drag from the first contact
     * point.
     */
    private float mLastMoveX;
    private float mLastMoveY;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Holds at most ten recent pinch scale factors; the capacity comes from the deque built in
     * init.
     */
    private Queue<Float> scaleQueue;
    /**
     * Direction code sent to DevPTZControl: a drag downward gives 1, upward 0, rightward 2 and
     * leftward 3; pinches set 8 or 9.
     */
    private int mPTZDirection;
    /**
     * Start point of the current touch; move offsets and the lift ratios are measured from it.
     */
    private float mX;
    private float mY;
    private int VideoScale = 1;
    private long mPTZ_s_time;// 用户每次滑动时间戳
    private long mPTZ_e_time;// 用户停止滑动时间戳
    private boolean isPTZState;// 当前云台是否处于移动状态
    private final Handler mPTZStopHandler = new Handler();
    /**
     * Delayed stop posted by a fast swipe; it is non-null only until it runs or a new touch-down
     * runs it early.
     */
    private Runnable mPendingPTZStop;
    public static final int PTZ_CTRL = 1;
    public static final int VOLUME_CTRL = 2;
    public static final int BRIGHTNESS_CTRL = 3;

    /**
     * 0 outside a gesture; a move sets it to one of the *_CTRL constants and touch-up resets it to
     * 0.
     */
    private int curScreenCtrlType = 0;

    private AudioManager audioManager;
    private int maxVolume, curVolume;
    private Window window;
    private WindowManager.LayoutParams wndLayoutParams;
    private float curBrightness = 0.5f;//float[0, 1]
    private float maxBrightness;

    /**
     * Delays in milliseconds for postDelayed in onFingerTouchUp.
     */
    private static final int PTZ_MOVE_H_TIME = 800;
    private static final int PTZ_MOVE_V_TIME = 800;
    /**
     * Speed argument for every zoom command sent from the pinch handlers.
     */
    private static final int PTZ_ZOOM_SPEED = 80;
    /**
     * When true, onTouchEvent hands events straight to the superclass without feeding the pinch
     * detector.
     */
    private boolean isDisablePTZ;

    /**
     * Last isGeneral value seen by onFingerTouchMove; false makes onFingerTouchUp send an
     * electronic command.
     */
    private boolean generalPTZ = true;

    //电子云台
    private OPElecPTZControl opptzControl;
    /**
     * tan 70° is about 2.747 and tan 20° about 0.364: a |dy|/|dx| below MIN_RADIO counts as a flat
     * drag, above MAX_RADIO as a steep one, and between them as a diagonal.
     */
    private final double MAX_RADIO = Math.tan(Math.toRadians(70));
    private final double MIN_RADIO = Math.tan(Math.toRadians(20));
    /**
     * Built once together with opptzControl; each electronicPTZ call changes opptzControl and then
     * serializes this envelope.
     */
    private JSONObject Obj;
    private PtzControlListener mPtzControlListener;

    public enum Direction {
        TOP_LEFT(1), TOP_RIGHT(2), BOTTOM_LEFT(3), BOTTOM_RIGHT(4);
        private int value = 0;

        private Direction(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Constructors only store the context; nothing else works until onInit runs init.
     */
    public MyDirection(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public MyDirection(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        // Cached size feeds the arrow offsets, the touch-up ratios, the brightness and volume
        // scaling and the screen-edge split; both stay 0 until the surface first reports a size.
        mHeight = getHeight();
        mWidth = getWidth();
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // The returned ID is the first argument of every FunSDK command here; before this callback
        // mUserId is still 0.
        mUserId = FunSDK.RegUser(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // mUserId keeps the old value after unregistering.
        FunSDK.UnRegUser(mUserId);
    }

    /**
     * Installs the surface callback, so surfaceCreated only registers with FunSDK after onInit; it
     * also builds the pinch detector and reads the window, volume and brightness of
     * APP.CurActive().
     */
    private void init() {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        this.setZOrderOnTop(true);
        // A transparent on-top surface lets the arrows overlay whatever is drawn behind the view.
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.RED);

        mDirectionBp = new Bitmap[8];
        Resources res = getResources();
        for (int i = 0; i < 8; i++) {
            mDirectionBp[i] = BitmapFactory.decodeResource(res, mDirectiondb[i]);
        }

        mScaleDetector = new ScaleGestureDetector(mContext, this);

        // offer on this bounded deque returns false once ten items are held, which setScaleQueue
        // uses to detect a full window.
        scaleQueue = new LinkedBlockingDeque<Float>(10);

        window = APP.CurActive().getWindow();
        // With no window, wndLayoutParams also stays null.
        if (window != null) {
            wndLayoutParams = window.getAttributes();
        }

        audioManager = (AudioManager) APP.CurActive().getSystemService(Context.AUDIO_SERVICE);
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        try {
            // The system setting runs 0 to 255, so dividing by 255 maps it onto the window's 0 to
            // 1 brightness scale, e.g. 128 gives about 0.502; if the setting is missing
            // curBrightness keeps 0.5.
            curBrightness = android.provider.Settings.System.getInt(APP.CurActive().getContentResolver(), "screen_brightness") / 255.f;
            Log.e("View", "curBrightness:" + curBrightness);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxBrightness = 1.f;
    }

    /**
     * Call once before the view receives surface or touch events.
     */
    public void onInit(int[] db) {
        this.mDirectiondb = db;
        init();
    }

    private void MyDraw() {
        // lockCanvas returns null while the surface is not ready, in which case nothing is drawn
        // or posted.
        Canvas canvas = mSurfaceHolder.lockCanvas();
        Log.i("MyDirection", "Mydirection---->canvas" + canvas + "mSurfaceHolder--->" + mSurfaceHolder);
        if (canvas != null) {
            // -----------画图------------------
            DrawDirection(canvas);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }

    }

    /**
     * Chooses the arrow by mDirection: -1 erases the surface, 0 to 7 draw at an edge or corner 20
     * pixels in; e.g. mWidth 1080 puts the up arrow at x (1080 - 53) / 2 = 513 by integer
     * division, y 20.
     */
    private void DrawDirection(Canvas canvas) {
        switch (mDirection) {
            case -1:
                onClear(canvas);
                break;
            case 0:
                // 上
                canvas.drawBitmap(mDirectionBp[mDirection], (mWidth - 53) / 2, 20, mPaint);
                break;
            case 1:
                // 下
                canvas.drawBitmap(mDirectionBp[mDirection], (mWidth - 53) / 2, (mHeight - 75), mPaint);
                break;
            case 2:
                // 左
                canvas.drawBitmap(mDirectionBp[mDirection], 20, (mHeight - 53) / 2, mPaint);
                break;
            case 3:
                // 右
                canvas.drawBitmap(mDirectionBp[mDirection], (mWidth - 75), (mHeight - 53) / 2, mPaint);
                break;
            case 4:
                // 左上
                canvas.drawBitmap(mDirectionBp[mDirection], 20, 20, mPaint);
                break;
            case 5:
                // 左下
                canvas.drawBitmap(mDirectionBp[mDirection], 20, (mHeight - 75), mPaint);
                break;
            case 6:
                // 右上
                canvas.drawBitmap(mDirectionBp[mDirection], (mWidth - 75), 20, mPaint);
                break;
            case 7:
                // 右下
                canvas.drawBitmap(mDirectionBp[mDirection], (mWidth - 75), (mHeight - 75), mPaint);
                break;
            default:
                break;
        }
    }

    /**
     * Only records the value; nothing is drawn until MyDraw runs.
     */
    public void setDirection(int direction){
        mDirection = direction;
    }

    private void onClear(Canvas canvas) {
        Paint paint = new Paint();
        // CLEAR mode sets every pixel of the canvas to transparent, removing the last arrow.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        invalidate();

    }

    // 判断是否是快速滑动
    private boolean isFastSliding() {
        // Compares now with the touch-down stamp, e.g. down at 1000 ms and lift at 1400 ms gives
        // 1500 > 1400, so fast; a lift at 1600 ms is not.
        long cTime = System.currentTimeMillis();
        if (mPTZ_s_time + 500 > cTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 手指按下.
     *
     * @param bPTZEnable 是否允许云台控制
     * @param x_p    屏幕X坐标
     * @param y_p    屏幕Y坐标
     */
    public void onFingerTouchDown(boolean bPTZEnable, float x_p, float y_p) {
        mX = x_p;
        mY = y_p;

        mLastMoveX = x_p;
        mLastMoveY = y_p;

        // A stop still waiting from the last fast swipe is cancelled and run now, so the old
        // movement ends and isPTZState is false before the new gesture starts.
        if (mPendingPTZStop != null) {
            mPTZStopHandler.removeCallbacks(mPendingPTZStop);
            mPendingPTZStop.run();
        }

        mPTZ_s_time = System.currentTimeMillis();
    }

    /**
     * 手指移动.
     *
     * @param bPTZEnable 是否允许云台控制
     * @param x_p    屏幕X坐标
     * @param y_p    屏幕Y坐标
     */
    public void onFingerTouchMove(boolean bPTZEnable, float x_p, float y_p, boolean isGeneral) {
        this.generalPTZ = isGeneral;

        // Offsets are taken from the touch-down point, not the previous move, and nothing happens
        // until one of them reaches 50 pixels.
        float diffXRadio = Math.abs(x_p - mX);
        float diffYRadio = Math.abs(y_p - mY);
        // Above 1.5 the drag counts as vertical, e.g. dx 40, dy 80 gives 2; dx 80, dy 60 gives
        // 0.75, horizontal. With dx 0 the float division yields Infinity, which also counts as
        // vertical.
        float ratio = (float) diffYRadio / diffXRadio;
        if (diffYRadio >= 50 || diffXRadio >= 50) {
            // Quadrants are strict comparisons, so a drag with x or y exactly at the start point
            // matches none and mPTZDirection keeps its earlier value; the listener gets its own
            // arrow index (code 1 gives 0, 2 gives 1, 0 gives 2, 3 gives 3).
            if (y_p > mY && x_p > mX) {
                if (ratio > 1.5) {
                    mPTZDirection = 1;
                    if (mPtzControlListener != null) {
                        mPtzControlListener.showDirectionArrow(0);
                    }
                } else {
                    mPTZDirection = 2;
                    if (mPtzControlListener != null) {
                        mPtzControlListener.showDirectionArrow(1);
                    }
                }
            } else if (y_p > mY && x_p < mX) {
                if (ratio > 1.5) {
                    mPTZDirection = 1;
                    if (mPtzControlListener != null) {
                        mPtzControlListener.showDirectionArrow(0);
                    }
                } else {
                    mPTZDirection = 3;
                    if (mPtzControlListener != null) {
                        mPtzControlListener.showDirectionArrow(3);
                    }
                }
            } else if (y_p < mY && x_p < mX) {
                if (ratio > 1.5) {
                    mPTZDirection = 0;
                    if (mPtzControlListener != null) {
                        mPtzControlListener.showDirectionArrow(2);
                    }
                } else {
                    mPTZDirection = 3;
                    if (mPtzControlListener != null) {
                        mPtzControlListener.showDirectionArrow(3);
                    }
                }
            } else if (y_p < mY && x_p > mX) {
                if (ratio > 1.5) {
                    mPTZDirection = 0;
                    if (mPtzControlListener != null) {
                        mPtzControlListener.showDirectionArrow(2);
                    }
                } else {
                    mPTZDirection = 2;
                    if (mPtzControlListener != null) {
                        mPtzControlListener.showDirectionArrow(1);
                    }
                }
            }

            System.out.println("mPTZDirection:" + mPTZDirection);
            // Set just before the switch, so the switch takes the PTZ_CTRL branch.
            curScreenCtrlType = PTZ_CTRL;


            switch (curScreenCtrlType) {
                case PTZ_CTRL:
                    if (isGeneral) {
                        // Per-device speed setting, default 1; 0, 1 and 2 map to multipliers 0.5,
                        // 1 and 2 and any other value leaves 0. Horizontal codes use 4 times it
                        // and vertical 2 times, e.g. setting 0 gives speeds 2 and 1, setting 2
                        // gives 8 and 4.
                        int curSpeed = SPUtil.getInstance(getContext().getApplicationContext()).getSettingParam("turn_around_speed"
                                + DataCenter.Instance().strOptDevID, 1);

                        double muliperScale = 0.0d;
                        if (curSpeed == 0) {
                            muliperScale = 0.5;
                        } else if (curSpeed == 1) {
                            muliperScale = 1;
                        } else if (curSpeed == 2) {
                            muliperScale = 2;
                        }
                        if (!bPTZEnable) {
                            return;
                        }
                        // The first qualifying move starts movement and sets isPTZState, so later
                        // moves in the same direction send nothing more.
                        if (bPTZEnable && !isPTZState) {
                            setDirection(mPTZDirection);
                            if (mPTZDirection == 2 || mPTZDirection == 3) {
                                FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 0, (int) (4 * muliperScale), 0);
                            } else {
                                FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 0, (int) (2 * muliperScale), 0);
                            }
                            isPTZState = true;
                            mLastTimeDirection = mPTZDirection;
                            return;
                        }

                        // A change of direction sends a new start command without a stop in
                        // between and records the new direction.
                        if (bPTZEnable && mPTZDirection != mLastTimeDirection) {
                            if (mPTZDirection == 2 || mPTZDirection == 3) {
                                FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 0, (int) (4 * muliperScale), 0);
                            } else {
                                FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 0, (int) (2 * muliperScale), 0);
                            }
                            mLastTimeDirection = mPTZDirection;
                        }
                    }

                    break;
                case VOLUME_CTRL:
                    // Dragging upward gives a positive distance; mY moves to the finger only when
                    // the level hit a limit, so otherwise the distance stays measured from the
                    // start point.
                    if (setScreenVolume(mY - y_p)) {
                        mY = y_p;
                    }
                    break;

                case BRIGHTNESS_CTRL:
                    if (setScreenBrightness(mY - y_p)) {
                        mY = y_p;
                    }
                    break;

                default:
                    // Vertical drags in the left sixth choose brightness and in the right sixth
                    // volume, e.g. with mWidth 1080, x at most 180 or at least 900; everything
                    // else is PTZ.
                    if (mPTZDirection == 0 || mPTZDirection == 1) {
                        if (x_p <= (mWidth / 6)) {
                            curScreenCtrlType = BRIGHTNESS_CTRL;
                        } else if (x_p >= (mWidth * 5 / 6)) {
                            curScreenCtrlType = VOLUME_CTRL;
                        } else {
                            curScreenCtrlType = PTZ_CTRL;
                        }
                    } else {
                        curScreenCtrlType = PTZ_CTRL;
                    }
                    break;
            }

        }
    }

    // 电子云台控制
    private void electronicPTZ(float x_p, float y_p, boolean isGeneral) {
        // The envelope and control object are built on first use and then reused for every later
        // command.
        if (opptzControl == null || Obj == null) {
            opptzControl = new OPElecPTZControl();
            Obj = new JSONObject();
            Obj.put("Name", "OPElecPTZControl");
            Obj.put("SessionID", "0x0000000001");
            Obj.put("OPElecPTZControl", opptzControl);
        }
        // Slope of the whole drag from touch-down; with dx 0 it is Infinity (or NaN with no
        // movement), which fails every horizontal branch.
        float radio = Math.abs((y_p - mLastMoveY)) / Math.abs((x_p - mLastMoveX));
        Log.i("zyy------", "  radio : " + radio + "   MAX_RADIO : " + MAX_RADIO + "  MIN_RADIO  : " + MIN_RADIO);
        // Worked cases: dx 100, dy 50 gives 0.5, between the bounds, so RightDown with pixels
        // (100, 50); dx 100, dy 20 gives 0.2, so Right with (100, 0); dx 20, dy 100 gives 5, so it
        // falls through to Down with (0, 100). Pixel counts are always positive magnitudes; the
        // command name carries the sign.
        if (x_p > mLastMoveX && radio < MAX_RADIO) {
            // right
            if (y_p > mLastMoveY && radio < MAX_RADIO && radio > MIN_RADIO) {
                // rightdown
                opptzControl.setCommand(ArrowView.Direction.DirectionRightDown.name());
                opptzControl.getParameter().getPOINT().setPixelsX((int) (x_p - mLastMoveX));
                opptzControl.getParameter().getPOINT().setPixelsY((int) (y_p - mLastMoveY));
                opptzControl.getParameter().setStep(4);
                if (mPtzControlListener != null) {
                    mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionRightDown);
                }
            } else if (y_p < mLastMoveY && radio < MAX_RADIO && radio > MIN_RADIO) {
                // rightup
                opptzControl.setCommand(ArrowView.Direction.DirectionRightUp.name());
                opptzControl.getParameter().getPOINT().setPixelsX((int) (x_p - mLastMoveX));
                opptzControl.getParameter().getPOINT().setPixelsY((int) (mLastMoveY - y_p));
                opptzControl.getParameter().setStep(4);
                if (mPtzControlListener != null) {
                    mPtzControlListener
                            .showDirectionArrow(ArrowView.Direction.DirectionRightUp);
                }
            } else {
                // right
                opptzControl.setCommand(ArrowView.Direction.DirectionRight.name());
                opptzControl.getParameter().getPOINT().setPixelsX((int) (x_p - mLastMoveX));
                opptzControl.getParameter().getPOINT().setPixelsY(0);
                opptzControl.getParameter().setStep(4);
                if (mPtzControlListener != null) {
                    mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionRight);
                }
            }
        } else if (x_p < mLastMoveX && radio < MAX_RADIO) {
            // left
            if (y_p > mLastMoveY && radio < MAX_RADIO && radio > MIN_RADIO) {
                // leftdown
                opptzControl.setCommand(ArrowView.Direction.DirectionLeftDown.name());
                opptzControl.getParameter().getPOINT().setPixelsX((int) (mLastMoveX - x_p));
                opptzControl.getParameter().getPOINT().setPixelsY((int) (y_p - mLastMoveY));
                opptzControl.getParameter().setStep(4);
                if (mPtzControlListener != null) {
                    mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionLeftDown);
                }
            } else if (y_p < mLastMoveY && radio < MAX_RADIO && radio > MIN_RADIO) {
                // leftup
                opptzControl.setCommand(ArrowView.Direction.DirectionLeftUp.name());
                opptzControl.getParameter().getPOINT().setPixelsX((int) (mLastMoveX - x_p));
                opptzControl.getParameter().getPOINT().setPixelsY((int) (mLastMoveY - y_p));
                opptzControl.getParameter().setStep(4);
                if (mPtzControlListener != null) {
                    mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionLeftUp);
                }
            } else {
                // left
                opptzControl.setCommand(ArrowView.Direction.DirectionLeft.name());
                opptzControl.getParameter().getPOINT().setPixelsX((int) (mLastMoveX - x_p));
                opptzControl.getParameter().getPOINT().setPixelsY(0);
                opptzControl.getParameter().setStep(4);
                if (mPtzControlListener != null) {
                    mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionLeft);
                }
            }
        } else if (y_p > mLastMoveY) {
            // down
            opptzControl.setCommand(ArrowView.Direction.DirectionDown.name());
            opptzControl.getParameter().getPOINT().setPixelsX(0);
            opptzControl.getParameter().getPOINT().setPixelsY((int) (y_p - mLastMoveY));
            opptzControl.getParameter().setStep(4);
            if (mPtzControlListener != null) {
                mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionDown);
            }
        } else if (y_p < mLastMoveY) {
            // up
            opptzControl.setCommand(ArrowView.Direction.DirectionUp.name());
            opptzControl.getParameter().getPOINT().setPixelsX(0);
            opptzControl.getParameter().getPOINT().setPixelsY((int) (mLastMoveY - y_p));
            opptzControl.getParameter().setStep(4);
            if (mPtzControlListener != null) {
                mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionUp);
            }
        }
        // Serializes the envelope with its nested control object and sends the bytes to the device
        // through DevCmdGeneral.
        String json = Obj.toJSONString();
        Log.i("zyy------", "json  :  "+json);
        FunSDK.DevCmdGeneral(mUserId, DataCenter.Instance().strOptDevID,
                1402, "OPElecPTZControl", 0, 5000, json.getBytes(), -1, 0);
    }

    /**
     * 手指抬起.
     *
     * @param bPTZEnable 是否允许云台控制
     * @param x_p    屏幕X坐标
     * @param y_p    屏幕Y坐标
     */
    public void onFingerTouchUp(boolean bPTZEnable, float x_p, float y_p) {
        // Offsets are normalized by the view size; both delays end up 800 ms because both
        // constants are 800.
        float diffTXRadio = Math.abs(x_p - mX)/mWidth;
        float diffTYRadio = Math.abs(y_p - mY)/mHeight;
        float diffStepRadio = diffTYRadio / diffTXRadio;
        int ptzMoveHTime = PTZ_MOVE_H_TIME;
        int ptzMoveVTime = (diffStepRadio > 0.6f) ? PTZ_MOVE_H_TIME : PTZ_MOVE_H_TIME;
        switch (mPTZDirection) {
            case 0:
            case 1:
                ptzMoveVTime = PTZ_MOVE_V_TIME;
                break;
            case 2:
            case 3:
            default:
                ptzMoveHTime = PTZ_MOVE_H_TIME;
                break;
        }

        // Only a movement that a move actually started is stopped here; the stop call differs from
        // the start call by passing 1 instead of 0 as its fifth argument.
        if (bPTZEnable && isPTZState) {
            // A fast swipe lets the device keep moving for the delay before stopping, while a slow
            // drag stops at once.
            if (isFastSliding()) {
                // The handler posts to the looper of the thread that built the view, which is the
                // UI thread.
                mPendingPTZStop = new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the field first means a later touch-down finds nothing pending;
                        // the runnable reads mPTZDirection when it runs, not when it is posted.
                        mPendingPTZStop = null;
                        FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 1, 4, 0);
                        setDirection(-1);
                        isPTZState = false;
                    }
                };
                mPTZStopHandler.postDelayed(mPendingPTZStop, (mPTZDirection==2 || mPTZDirection==3)?ptzMoveHTime:ptzMoveVTime);
            } else {
                FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 1, 4, 0);
                setDirection(-1);
                isPTZState = false;
            }
        } else if (curScreenCtrlType != PTZ_CTRL) {

        }

        // Resets the mode so the next gesture starts undecided.
        curScreenCtrlType = 0;

        // The electronic command is sent once, at lift, for the whole drag from touch-down.
        if (!generalPTZ) {
            electronicPTZ(x_p, y_p, generalPTZ);
        }
    }

    @Override
    public int OnFunSDKResult(Message arg0, MsgContent arg1) {
        return 0;
    }

    public void setVideoScale(int videoScale) {
        VideoScale = videoScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDisablePTZ) {
            return super.onTouchEvent(event);
        }
        if (event.getPointerCount() >= 2) {
            if (mScaleDetector != null) {
                mScaleDetector.onTouchEvent(event);
            }
            return super.onTouchEvent(event);
        }
        Log.i("MyDirection", "Mydirection---->" + event.getPointerCount() + "event-->" + event.getAction());

        return super.onTouchEvent(event);
    }

    // Keeps the latest scale factors and picks the zoom direction by majority
    private void setScaleQueue(float itemfactor) {
        // At capacity offer fails, so the oldest factor is dropped and the new one added, keeping
        // a sliding window of ten.
        if (!scaleQueue.offer(itemfactor)) {
            scaleQueue.poll();
            scaleQueue.offer(itemfactor);
        }
        int in = 0, out = 0;
        for (Float item : scaleQueue) {
            if (item >= 1.f) {
                in++;
            } else {
                out++;
            }
        }

        // Factors of 1 or more vote to zoom one way (9), below 1 the other (8), e.g. 6 of 10 at
        // least 1 gives 6 > 5, so 9; a 5-to-5 tie keeps the previous code, and the command is sent
        // either way.
        if (in > scaleQueue.size() / 2) {
            mPTZDirection = 9;
        } else if (out > scaleQueue.size() / 2) {
            mPTZDirection = 8;
        }
        FunSDK.DevPTZControl(mUserId,
                DataCenter.Instance().strOptDevID, 0,
                mPTZDirection, 0, PTZ_ZOOM_SPEED, 0);
        isPTZState = true;
        Log.e("View", "setScaleQueue");
    }

    public void setDisablePTZ(boolean isDisablePTZ) {
        this.isDisablePTZ = isDisablePTZ;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.d("QQ", "EEEEEQ");
        // The first six factors each set the direction from their own value; after that every
        // factor goes through majority voting. Nothing here empties the queue, so later pinches
        // start voting right away.
        if (scaleQueue.size() <= 5) {
            scaleQueue.offer(detector.getScaleFactor());
            if (detector.getScaleFactor() >= 1.f) {
                mPTZDirection = 9;
            } else {
                mPTZDirection = 8;
            }
            FunSDK.DevPTZControl(mUserId,
                    DataCenter.Instance().strOptDevID, 0,
                    mPTZDirection, 0, PTZ_ZOOM_SPEED, 0);
            isPTZState = true;
            Log.e("View", "onScale");
        } else {
            setScaleQueue(detector.getScaleFactor());
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    private boolean setScreenBrightness(float distance) {
        // Drag distance becomes a fraction of the view height, e.g. mHeight 1000 and distance 200
        // add 0.2, so 0.5 becomes 0.7. curBrightness changes only when clamped to 0 or
        // maxBrightness, and true is returned then so the caller re-bases mY at the limit.
        if (mHeight <= 0) return false;
        boolean isTurn = false;
        float moveLen = distance / mHeight;

        float newBrightness = curBrightness + moveLen;
        if (newBrightness < 0.f) {
            newBrightness = 0.0f;
            curBrightness = newBrightness;
            isTurn = true;
        } else if (newBrightness > maxBrightness) {
            newBrightness = maxBrightness;
            curBrightness = newBrightness;
            isTurn = true;
        }

        wndLayoutParams.screenBrightness = newBrightness;
        window.setAttributes(wndLayoutParams);

        return isTurn;
    }

    private boolean setScreenVolume(float distance) {
        // Same scheme as brightness on the music stream, e.g. maxVolume 15, mHeight 1000, distance
        // 300 gives (int)(15 × 0.3) = 4, so 7 becomes 11; the cast truncates toward zero and
        // clamping updates curVolume and returns true.
        if (mHeight <= 0) return false;
        boolean isTurn = false;
        float moveLen = distance / mHeight;

        int newVolume = curVolume + (int) (maxVolume * moveLen);
        if (newVolume < 0) {
            newVolume = 0;
            curVolume = newVolume;
            isTurn = true;
        } else if (newVolume > maxVolume) {
            newVolume = maxVolume;
            curVolume = newVolume;
            isTurn = true;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

        return isTurn;
    }

    /**
     * The listener receives int arrow indexes from onFingerTouchMove and ArrowView.Direction
     * values from electronicPTZ.
     */
    public void setPtzControlListener(PtzControlListener mPtzControlListener) {
        this.mPtzControlListener = mPtzControlListener;
    }
}
