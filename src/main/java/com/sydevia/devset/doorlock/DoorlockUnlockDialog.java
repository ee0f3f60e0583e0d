/*
 * A password dialog that remotely unlocks a door lock through the DoorLockRepository singleton.
 * The host must call update with a non-empty device id, otherwise unLock does nothing. The OK
 * button and the Enter key both require at least six characters. During the request a shared
 * LoadingDialog is shown, and the callback either closes this dialog or shows a toast or error.
 */
package com.sydevia.devset.doorlock;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.widget.PasswordView;

public class DoorlockUnlockDialog extends DialogFragment {
    private View root;
    private BtnColorBK okBtn;
    private PasswordView psdView;
    /**
     * Set only through update; unLock does nothing while devId is null or empty.
     */
    private String devId, doorlockId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before the dialog is created, which is why it is
        // in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.doorlock_remote_unlock, container,
                false);
        BaseActivity.InitItemLaguage((ViewGroup) root);
        XTitleBar title = (XTitleBar) root.findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                dismiss();
            }
        });
        psdView = (PasswordView) root.findViewById(R.id.psd_view);
        okBtn = (BtnColorBK) root.findViewById(R.id.ok);
        // The button starts disabled and is enabled by psdListener once six characters are
        // entered.
        okBtn.setEnabled(false);
        psdView.setPassword("");
        psdView.setPasswordListener(psdListener);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏输入法
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed before the request starts, so it is not left open over
                // the loading dialog or toast.
                inputManager.hideSoftInputFromWindow(psdView.getApplicationWindowToken(), 0);
                unLock();
            }
        });
        return root;
    }

    private PasswordView.PasswordListener psdListener = new PasswordView.PasswordListener() {
        @Override
        public void passwordChange(String changeText) {
            // Reads the whole password rather than changeText: five characters disable the button,
            // and six or more enable it.
            okBtn.setEnabled(psdView.getPassword().length() >= 6);
        }

        @Override
        public void passwordComplete(String pwd) {
        }

        @Override
        public void keyEnterPress(String password, boolean isComplete) {
            // Applies the same six-character rule as the OK button, so Enter on a short password
            // is ignored.
            if (password.length() >= 6) {
                unLock();
            }
        }
    };

    /**
     * Sends the current password with both ids. Result codes arrive in onSuccess and transport or
     * SDK errors in onFailed, and both dismiss the loading dialog.
     */
    private void unLock() {
        if (!TextUtils.isEmpty(devId)) {
            LoadingDialog.getInstance(getActivity()).show();
            DoorLockRepository.getInstance().remoteUnlock(devId, doorlockId, psdView.getPassword(), new IDRCallback<Integer>() {
                @Override
                public void onSuccess(@Nullable Integer data) {
                    // The fragment may already be detached when the callback fires; getActivity is
                    // then null and nothing is touched.
                    if (getActivity() == null)
                        return;
                    LoadingDialog.getInstance(getActivity()).dismiss();
                    // Only 100 closes the dialog after a success toast. 116, 103, 108 and 120 show
                    // a message and keep the dialog open for another try. Any other code just
                    // hides the loading dialog.
                    switch (data) {
                        case 100:
                            Toast.makeText(getActivity(), FunSDK.TS("Unlock_Succeed"), Toast.LENGTH_LONG).show();
                            dismiss();
                            break;
                        case 116:
                            Toast.makeText(getActivity(), FunSDK.TS("EE_DVR_ARSP_NO_DEVICE"), Toast.LENGTH_LONG).show();
                            break;
                        case 103:
                        case 108:
                        case 120:
                            Toast.makeText(getActivity(), FunSDK.TS("Unlock_Failed"), Toast.LENGTH_LONG).show();
                            break;
                    }

                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                    if (getActivity() == null)
                        return;
                    LoadingDialog.getInstance(getActivity()).dismiss();
                    // Error details from the SDK message and content are handed to ErrorManager
                    // for display.
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str,false);
                }
            });
        }
    }

    /**
     * May run before onCreateView, when psdView is still null; only the ids are stored then.
     * Otherwise the previous entry is also cleared.
     */
    public void update(String devId, String doorlock) {
        this.devId = devId;
        this.doorlockId = doorlock;
        if (psdView != null) {
            psdView.setPassword("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so focus and the soft keyboard are requested only after psdView is attached to
        // the window.
        psdView.post(new Runnable() {
            @Override
            public void run() {
                psdView.requestFocus();
                // 自动弹出输入法
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(psdView, 0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The repository is told to clean up each time this view is torn down, before the
        // superclass handles it.
        DoorLockRepository.getInstance().onDestroy();
        super.onDestroyView();
    }
}
