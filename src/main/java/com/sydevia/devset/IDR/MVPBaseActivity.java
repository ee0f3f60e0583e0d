/*
 * Base for screens built on a presenter. initActivity creates the presenter, so subclasses must
 * call super before using it, and onDestroy releases the presenter before the activity goes.
 * Loading display and error display are shared here for every presenter.
 */
package com.sydevia.devset.IDR;

import android.os.Message;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.MsgContent;
import com.mobile.base.ErrorManager;
import com.sydevia.devset.IDRBaseActivity;
import com.sydevia.manager.PwdErrorManager;

public abstract class MVPBaseActivity<P extends IDRBaseContract.BasePresenter> extends IDRBaseActivity
        implements IDRBaseContract.BaseView<P>, PwdErrorManager.OnRepeatSendMsgListener {

    protected P presenter;

    @CallSuper
    @Override
    protected void initActivity() {
        presenter = createPresenter();
    }

    @Override
    public void showLoading(boolean cancelable, String info) {
        // A null info shows the dialog's default text.
        if (info == null) {
            getLoadingDlg().show();
        } else {
            getLoadingDlg().show(info);
        }
        getLoadingDlg().setCancelable(cancelable);
    }

    @Override
    public void dismissLoading() {
        getLoadingDlg().dismiss();
    }

    @Override
    public void onFailed(Message msg, MsgContent ex, String extraStr) {
        // Errors that carry both a message and content go through ErrorManager; otherwise only a
        // non-empty extra string is shown, as a toast.
        if (msg != null && ex != null) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, this);
        } else {
            if (!TextUtils.isEmpty(extraStr)) {
                Toast.makeText(this, extraStr, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSendMsg(int msgId) {
        // A resend request reruns createWeakResult, which in BasicSetActivity reloads the config.
        createWeakResult(mIDRModel.isResumed());
    }

    @CallSuper
    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
