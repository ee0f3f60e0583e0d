/*
 * Shows a plain Dialog for editing a device name, prefilled with the current name and titled with
 * a given title or a default translated one. The OK button reports the chosen name to an
 * OnSetDevNameListener and closes the dialog. An empty field falls back to the hint set by
 * setHitText.
 */
package com.sydevia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;

public class ModifyNameDlg extends BaseDlg {

    private TextView mTvOk, tvTitle;
    private EditText mEtDevName;
    private Context mContext;
    private View view;
    private Dialog mDlg;
    private String name, text;
    private OnSetDevNameListener mOnSetDevNameListener;
    private String title;

    /**
     * Leaves title null, so init uses the default translated title.
     */
    public ModifyNameDlg(Context context, String name) {
        this.mContext = context;
        this.text = name;
        init();
    }

    public ModifyNameDlg(Context context, String name, String title) {
        this.mContext = context;
        this.text = name;
        this.title = title;
        init();
    }

    private void init() {
        mDlg = new Dialog(mContext, R.style.SimpleDialog);
        view = LayoutInflater.from(mContext).inflate(R.layout.dlg_modify_devname, null);
        BaseActivity.InitItemLaguage(GetRootLayout(view));
        mDlg.setContentView(view);
        tvTitle = view.findViewById(R.id.modify_title);
        tvTitle.setText(title == null ? FunSDK.TS("modify_dev_name") : title);
        mEtDevName = (EditText) view.findViewById(R.id.dev_name);
        mEtDevName.setText(text);
        mTvOk = (TextView) view.findViewById(R.id.modify_ok);
        mTvOk.setOnClickListener(this);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_ok:
                // An empty field sends the hint unchanged, while typed text has every double quote
                // and backslash removed. Example: my"cam\1 becomes mycam1.
                if (mEtDevName.getText().toString().isEmpty()) {
                    name = mEtDevName.getHint().toString();
                } else {
                    name = mEtDevName.getText().toString();
                    name = name.replace("\"", "").replace("\\", "");
                }
                // setDevNameListener must have been called before OK is tapped, since this call
                // has no null check.
                mOnSetDevNameListener.onSetDevName(name);
                mDlg.dismiss();
                break;
            default:
                break;
        }
    }

    public void show() {
        mDlg.show();

    }

    public void dismiss() {
        mDlg.dismiss();
    }

    public void setDevNameListener(OnSetDevNameListener mOnSetDevNameListener) {
        this.mOnSetDevNameListener = mOnSetDevNameListener;
    }

    public interface OnSetDevNameListener {
        public void onSetDevName(String devName);
    }

    /**
     * Sets the hint that OK sends when the field is left empty.
     */
    public void setHitText(String hitText) {
        if (mEtDevName != null) {
            mEtDevName.setHint(hitText);
        }
    }
}
