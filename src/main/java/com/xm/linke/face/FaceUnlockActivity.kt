/*
 * Drives a face-unlock screen. On creation it records the screen size, registers with FunSDK, sets
 * full brightness, loads the current user's stored face feature vector and sets itself as the
 * FaceDetectView's detection and comparison callback. Detection runs while the activity is
 * resumed. onDetectDone passes the first detected face's feature to the view for comparison with
 * the stored vector. onFeatureCompareDone then either starts a login one second later or retries
 * once before offering a retry button, and OnFunSDKResult handles the login reply. The FunSDK
 * handle from RegUser is released in finish, or in onDestroy when not finishing.
 */
package com.xm.linke.face

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lib.FunSDK
import com.lib.IFunSDKResult
import com.lib.MsgContent
import com.mobile.base.BaseActivity
import com.mobile.base.ErrorManager
import com.mobile.main.DataCenter
import com.mobile.utils.SPUtil
import com.ui.controls.BtnColorBK
import com.ui.controls.XTitleBar
import com.xm.csee.R
import com.xm.linke.face.detect.utils.FaceFeatureIo
import com.xm.linke.face.detect.utils.HardwareSupportUtil
import com.xm.linke.face.detect.w.FaceDetectView
import com.sydevia.MainActivity
import com.sydevia.service.AlarmPushService

import java.util.Arrays

class FaceUnlockActivity : BaseActivity(), FaceDetectView.FaceDetectCallback,
    FaceDetectView.FaceFeatureCompareCallback, IFunSDKResult {

    /**
     * Stored feature vector for userName; null, empty or single-entry data is treated as no
     * enrolled face by validateFaceFeatureData.
     */
    private var faceFeatureData: FloatArray? = null
    /**
     * FunSDK user handle from RegUser, passed to SysGetDevList and released with UnRegUser.
     */
    var handler = 0
    /**
     * True until a comparison fails once. A first mismatch silently restarts detection; a second
     * shows the failure and resets this to true.
     */
    var firstDetect = true
    /**
     * Key for the per-user face-unlock setting and the stored face feature; stays empty if the
     * login type is neither 1 nor 5.
     */
    var userName = ""

    private var mWindowsManager: WindowManager? = null

    /**
     * Screen size is stored before the layout is inflated, and the FunSDK handle is registered
     * before initActivity wires detection that can lead to a login call.
     */
    override fun MyOnCreate(bundle: Bundle?) {
        getWindowsInformation()
        setContentView(layoutRes())
        InitItemLaguage(findViewById<FrameLayout>(R.id.unlock_face_detect))
        handler = FunSDK.RegUser(this)
        setLight(this)
        initActivity()
    }

    override fun OnClicked(id: Int) {}

    /**
     * Sets this window's brightness to 1.0f (full); a null activity or window leaves it unchanged.
     */
    fun setLight(context: Activity?) {
        var attributes: WindowManager.LayoutParams? = null
        if (null != context && null != context.window) {
            attributes = context.window.attributes
        }
        attributes?.screenBrightness = 1.0f
        if (null != context && null != context.window) {
            context.window.attributes = attributes
        }
    }

    /**
     * Only message id 5000 is handled; any other message is ignored and 0 is returned. A negative
     * arg1 counts as failure: the error is shown, the status reads not logged in, and the retry
     * button appears.
     */
    override fun OnFunSDKResult(msg: Message?, msgContent: MsgContent?): Int {
        when (msg?.what) {
            5000 -> {
                getLoadingDlg().dismiss()
                if (msg!!.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg!!.what, msg!!.arg1, msgContent?.str,false)
                    //登陆失败，显示重试按钮
                    findViewById<TextView>(R.id.result).text = FunSDK.TS("EE_DEV_NOT_LOGIN")
                    findViewById<BtnColorBK>(R.id.face_detect_retry).visibility = View.VISIBLE
                } else {
                    DataCenter.Instance().UpdateData(msgContent?.pData)
                    var lau_int = Intent(this, AlarmPushService::class.java)
                    // Stopping before starting restarts the push service instead of leaving an
                    // already running instance as is.
                    stopService(lau_int)
                    startService(lau_int)

                    //自动登陆，更新上次登陆类型
                    var isAutoLogin = SPUtil.getInstance(this).getSettingParam(
                        "user_is_checked_auto_login", true
                    )

                    SPUtil.getInstance(this).setSettingParam(
                        "user_is_auto_login", isAutoLogin
                    )

                    SPUtil.getInstance(this).setSettingParam(
                        "last_login_type",
                        DataCenter.Instance().getLoginSType(this)
                    )
                    // Success leaves this screen; finish also unregisters the FunSDK handle.
                    var intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }
        return 0
    }

    /**
     * Shows "<userName>,<prompt>"; with an empty userName the text starts with a comma.
     */
    override fun onDetectStart() {
        findViewById<TextView>(R.id.result).text = userName + "," + FunSDK.TS("recgnize_face")
    }

    override fun onDetectStop() {
    }


    private fun layoutRes(): Int {
        return R.layout.activity_face_unlock
    }

    private fun initActivity() {
        findViewById<BtnColorBK>(R.id.text_activity_face_unlock_login_password).setOnClickListener {
            finish()
        }

        findViewById<XTitleBar>(R.id.face_unlock_page_title).setLeftClick { finish() }
        findViewById<BtnColorBK>(R.id.face_detect_retry).text = FunSDK.TS("face_detect_retry")
        // Retry restarts detection, hides the button and shows the error tips line again for the
        // new attempt.
        findViewById<BtnColorBK>(R.id.face_detect_retry).setOnClickListener {
            findViewById<FaceDetectView>(R.id.face_detect_view_unlock).startFaceDetect()
            findViewById<BtnColorBK>(R.id.face_detect_retry).visibility = View.GONE
            findViewById<TextView>(R.id.error_tips).visibility = View.VISIBLE
        }
        //加载用户名
        var mLoginType = DataCenter.Instance().getLoginSType(this)
        // Login type 1 takes the account user name, type 5 the WeChat one; other types keep the
        // empty default.
        if (mLoginType == 1) {
            userName = SPUtil.getInstance(this).getSettingParam("user_username", "")
        } else if (mLoginType == 5) {
            userName = SPUtil.getInstance(this).getSettingParam("user_sys_username_wechat", "")
        }

        //  检测是否开启人脸识别
        var isFaceDetectorOpen = SPUtil.getInstance(this).getSettingParam(userName, 0)
        if (isFaceDetectorOpen == 1) {
            readLocalFaceFeature()
            initFaceDetector()

            // Callbacks are wired before this check, so unusable stored data only hides the view.
            if (!validateFaceFeatureData()) {
                findViewById<FaceDetectView>(R.id.face_detect_view_unlock).visibility = View.GONE
                findViewById<TextView>(R.id.result).visibility = View.GONE
                findViewById<ImageView>(R.id.collect_face_close_prompt_iv).visibility = View.VISIBLE
            }
        } else {
            findViewById<FaceDetectView>(R.id.face_detect_view_unlock).visibility = View.GONE
            findViewById<TextView>(R.id.result).visibility = View.GONE
            findViewById<ImageView>(R.id.collect_face_close_prompt_iv).visibility = View.VISIBLE
        }
    }

    /**
     * Unregistering here covers every finish path, which is why onDestroy skips it when
     * isFinishing is true.
     */
    override fun finish() {
        FunSDK.UnRegUser(handler)
        super.finish()
    }

    /**
     * Detection restarts on each resume, but only when a non-empty feature vector was loaded.
     */
    override fun onResume() {
        faceFeatureData?.let {
            if (it.isNotEmpty()) {
                findViewById<FaceDetectView>(R.id.face_detect_view_unlock).startFaceDetect()
            }
        }
        super.onResume()
    }

    /**
     * Stopped on every pause; it restarts only through onResume, the retry button or a first
     * mismatch.
     */
    override fun onPause() {
        findViewById<FaceDetectView>(R.id.face_detect_view_unlock).stopFaceDetect()
        super.onPause()
    }

    /**
     * Passes the current display rotation to the view so its camera frames are rotated to match
     * the screen.
     */
    private fun initFaceDetector() {
        findViewById<FaceDetectView>(R.id.face_detect_view_unlock).setFaceDetectCallbackCallback(
            this
        )
        findViewById<FaceDetectView>(R.id.face_detect_view_unlock).setFaceFeatureCompareCallback(
            this
        )
        findViewById<FaceDetectView>(R.id.face_detect_view_unlock).setCameraRotation(
            HardwareSupportUtil.getDisplayRotation(this)
        )
    }

    /**
     * Returns true only for a vector with at least two entries. For example, size 1 gives a
     * "collect_face_first" toast and false, while size 2 returns true. Null and empty data also
     * give the toast and false.
     */
    private fun validateFaceFeatureData(): Boolean {
        faceFeatureData?.let {
            if (it.isNotEmpty()) {
                if (it.size == 1) {
                    Toast.makeText(this, FunSDK.TS("collect_face_first"), Toast.LENGTH_SHORT).show()
                } else {
                    println("face feature data size is " + it.size);
                    return true
                }
            } else {
                Toast.makeText(this, FunSDK.TS("collect_face_first"), Toast.LENGTH_SHORT).show()
            }
        } ?: Toast.makeText(this, FunSDK.TS("collect_face_first"), Toast.LENGTH_SHORT).show()
        return false
    }

    /**
     * 读取本地人脸数据
     */
    private fun readLocalFaceFeature() {
        // Depends on userName, so initActivity must load the name before calling this.
        faceFeatureData = FaceFeatureIo.readLocalFaceFeature(userName)
        Log.e("unlock", "face feature size :" + faceFeatureData?.size)
    }

    /**
     * Detection is stopped first so no further results arrive while this outcome is handled.
     */
    override fun onFeatureCompareDone(isSameOne: Boolean, score: Float) {
        findViewById<FaceDetectView>(R.id.face_detect_view_unlock).stopFaceDetect()
        findViewById<TextView>(R.id.error_tips).text = ""

        if (isSameOne) {
            findViewById<TextView>(R.id.result).text = FunSDK.TS("recognition_success")
            // The one-second delay keeps the success text visible before the login request starts.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                cloudXMLoginByFace()
            }, 1000)
        } else {
            if (firstDetect) {
                findViewById<FaceDetectView>(R.id.face_detect_view_unlock).startFaceDetect()
                firstDetect = false
            } else {
                findViewById<BtnColorBK>(R.id.face_detect_retry).visibility = View.VISIBLE
                findViewById<TextView>(R.id.result).text = FunSDK.TS("recognition_failure")
                // Dismisses the loading dialog that onDetectAnalysis shows during the second
                // attempt.
                Handler(Looper.getMainLooper()).post(Runnable {
                    getLoadingDlg().dismiss()
                })

                firstDetect = true
            }
        }
    }


    /**
     * Releases the detector through the view's presenter. The FunSDK handle is unregistered here
     * only when finish() did not already do it.
     */
    public override fun onDestroy() {
        findViewById<FaceDetectView>(R.id.face_detect_view_unlock).mFaceDetectPresent.disPosable()
        if (!isFinishing) {
            FunSDK.UnRegUser(handler)
        }
        super.onDestroy()
    }

    /**
     * Each new preview frame clears the previous detection message.
     */
    override fun onPreviewFrame(bitmap: Bitmap?) {
        findViewById<TextView>(R.id.error_tips).text = ""
    }

    /**
     * The loading dialog appears only on the second attempt (firstDetect false). It is dismissed
     * on a second mismatch or by the login result.
     */
    override fun onDetectAnalysis() {
        if (!firstDetect) {
            Handler(Looper.getMainLooper()).post(Runnable {
                getLoadingDlg().show()
            })
        }
    }

    /**
     * Code 0 means a face was found, and the first face's featureId is compared against the stored
     * vector. Every code, including 0, writes msg into the error tips line.
     */
    override fun onDetectDone(respCode: Int, faceFeatures: Array<out FaceFeature>?, msg: String) {
        when (respCode) {
            0 -> {
                findViewById<TextView>(R.id.result).text = FunSDK.TS("recgnize_face")
                findViewById<FaceDetectView>(R.id.face_detect_view_unlock).compareFaceFeature(
                    faceFeatureData, faceFeatures!![0].featureId
                )
            }
        }
        findViewById<TextView>(R.id.error_tips).text = msg
    }

    /**
     * @return the mWindowsManager
     */
    protected fun getMWindowsManager(): WindowManager? {
        return mWindowsManager
    }

    /**
     * @param windowsManager the mWindowsManager to set
     */
    protected fun setMWindowsManager(windowsManager: WindowManager?) {
        mWindowsManager = windowsManager
    }

    /**
     * 保存屏幕尺寸
     */
    fun getWindowsInformation() {
        // The display size in pixels is copied into mScreenWidth and mScreenHeight.
        mWindowsManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        mWindowsManager!!.defaultDisplay.getSize(point)
        if (null != mWindowsManager) {
            mScreenWidth = point.x
            mScreenHeight = point.y
        }
    }

    /**
     * Initializes FunSDK networking with three semicolon-separated server addresses on one port.
     * It then requests the device list with the saved credentials for the current login type, and
     * the reply is handled in OnFunSDKResult.
     */
    private fun cloudXMLoginByFace() {
        val ad = "203.0.113.1"
        val ad2 = "203.0.113.2"
        val ad3 = "203.0.113.3"
        val hostPort = 15010
        FunSDK.SysInitNet("$ad;$ad2;$ad3", hostPort)

        var loginName = ""
        var password = ""
        var mLoginType = DataCenter.Instance().getLoginSType(this)
        // Login type is written back unchanged; any type other than 1 or 5 sends an empty name and
        // password.
        if (mLoginType == 1) {
            //账号登陆
            DataCenter.Instance().setLoginSType(1)
            loginName = SPUtil.getInstance(this)
                .getSettingParam("user_username", "")
            password = SPUtil.getInstance(this)
                .getSettingParam("user_password", "")
        } else if (mLoginType == 5) {
            DataCenter.Instance().setLoginSType(5)
            loginName = SPUtil.getInstance(this)
                .getSettingParam("user_username_wechat", "")
            password = SPUtil.getInstance(this)
                .getSettingParam("user_password_wechat", "")
        }
        FunSDK.SysGetDevList(handler, loginName, password, 0)
    }
}
