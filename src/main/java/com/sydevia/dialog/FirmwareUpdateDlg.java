/*
 * Reuses the base dialog's frame to show a firmware upgrade screen with a download progress bar, a
 * status text and cancel and OK buttons. initLayout hides the frame's plain content, shows the
 * custom layout and wires the progress bar's animation callbacks. The caller then drives it with
 * start, repeated setProgress calls, and one of setCompleted, setSuccessState or setErrorState.
 * The downCompleted flag set by those final calls decides, in onAnimationEnded, whether the status
 * shows success or failure and whether the bar is enabled again for another attempt.
 */
package com.sydevia.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;
import com.sydevia.widget.DownloadProgressBar;

public class FirmwareUpdateDlg extends XMFamilyDialog {
    private DownloadProgressBar mDownloadProgressBar;
    private TextView progress_tv;
    private boolean downCompleted = false;

    public FirmwareUpdateDlg(Activity act) {
        super(act);
    }


    private Activity mActivity;


    @SuppressLint("ResourceAsColor")
    @Override
    public void initLayout(Activity act) {
        super.initLayout(act);
        mActivity = act;
        View view = LayoutInflater.from(act).inflate(R.layout.dlg_firmware_updater, null);
        BaseActivity.InitItemLaguage(GetRootLayout(view));
        mXMDlgHolder.content.setVisibility(View.GONE);
        mXMDlgHolder.content_fl.setVisibility(View.VISIBLE);
        setContentView(view);
        mDownloadProgressBar = (DownloadProgressBar) view.findViewById(R.id.progress_view);
        progress_tv = (TextView) view.findViewById(R.id.progress_tv);
        mXMDlgHolder.left_btn.setText(FunSDK.TS("cancel"));
        mXMDlgHolder.left_btn.setVisibility(View.VISIBLE);
        mXMDlgHolder.right_btn.setText(FunSDK.TS("ok"));
        mXMDlgHolder.right_btn.setVisibility(View.VISIBLE);
        // OK stays disabled until the progress animation ends.
        mXMDlgHolder.right_btn.setEnabled(false);
        mXMDlgHolder.line_tv.setVisibility(View.VISIBLE);
        mXMDlgHolder.close_iv.setVisibility(View.GONE);
        mXMDlgHolder.title_tv.setText(FunSDK.TS("Device_Update"));

        mXMDlgHolder.title_bar.setVisibility(View.GONE);


        // Clicks on the bar go to this dialog's own click handling.
        mDownloadProgressBar.setOnClickListener(this);
        mDownloadProgressBar.setOnProgressUpdateListener(new DownloadProgressBar.OnProgressUpdateListener() {
            @Override
            public void onProgressUpdate(float currentPlayTime) {
            }

            @Override
            public void onAnimationStarted() {
                // Locks both the bar and OK while the animation runs, so neither can be pressed
                // mid-update.
                mDownloadProgressBar.setEnabled(false);
                setRightBtnEnable(false);
            }

            @Override
            public void onAnimationEnded() {
                // Reads the flag left by the completion or error setters; on failure the bar is
                // enabled again so a retry click is possible.
                if (downCompleted) {
                    progress_tv.setText(FunSDK.TS("download_success_click"));
                } else {
                    mDownloadProgressBar.setEnabled(true);
                    progress_tv.setText(FunSDK.TS("download_failure_click"));
                }
                // OK becomes usable once the animation ends, on success or on failure.
                setRightBtnEnable(true);
            }

            @Override
            public void onAnimationSuccess() {

            }

            @Override
            public void onAnimationError() {
                progress_tv.setText(FunSDK.TS("download_failure"));
            }

            @Override
            public void onManualProgressStarted() {

            }

            @Override
            public void onManualProgressEnded() {

            }
        });
    }


    public void setLeftBtnEnable(boolean enable) {
        mXMDlgHolder.left_btn.setEnabled(enable);
    }

    public void setRightBtnEnable(boolean b) {
        mXMDlgHolder.right_btn.setEnabled(b);
    }

    public void setRightBtnValue(String str) {
        mXMDlgHolder.right_btn.setText(str);
    }


    int pRate = -1;

    public boolean isDownloadCompleted() {
        return downCompleted;
    }

    @Override
    public void onShow() {
        super.onShow();
    }


    public void start() {
        mDownloadProgressBar.playManualProgressAnimation();
        mXMDlgHolder.title_tv.setText(FunSDK.TS("is_upgrading"));
        progress_tv.setText("0%");
    }


    /**
     * Values of 100 and above are ignored, so the bar reaches 100 only through setCompleted,
     * setErrorState or setSuccessState. Example: setProgress(t, 42) shows title t and the
     * translated "Complete" text followed by "42%", while setProgress(t, 100) changes nothing.
     */
    public void setProgress(String title, int val) {
        if (val < 100) {
            mXMDlgHolder.title_tv.setText(title);
            mDownloadProgressBar.setProgress(val);
            progress_tv.setText(FunSDK.TS("Complete") + val + "%");
        }
    }


    public void setCompleted() {
        mDownloadProgressBar.setProgress(100);
        downCompleted = true;
    }

    /**
     * The message is written first, then the bar moves to 100 and the flag is set.
     */
    public void setCompleted(String msg) {
        progress_tv.setText(msg);
        setCompleted();
    }

    /**
     * Clearing the flag makes the end of the animation show the failure text and enable the bar
     * again.
     */
    public void setErrorState() {
        mDownloadProgressBar.setProgress(100);
        mDownloadProgressBar.setErrorResultState();
        downCompleted = false;
    }

    public void setSuccessState() {
        mDownloadProgressBar.setProgress(100);
        mDownloadProgressBar.setSuccessResultState();
        downCompleted = true;
    }

    //重置下载进度条 和 下载按钮
    public void resetDownloadView() {
        mDownloadProgressBar.resetValues();
    }


    @Override
    public void setOnClickListener(View.OnClickListener ls) {
        super.setOnClickListener(ls);
    }
}
