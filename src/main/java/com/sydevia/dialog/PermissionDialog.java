/*
 * Stores the title until the view exists and writes it straight to the title view afterwards, so
 * setTitle works before or after the dialog is shown. Both buttons dismiss and then report. Only
 * the confirm id reaches onConfirm; any other click, and a cancelled dialog, reach onCancel.
 */
package com.sydevia.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.base.BaseActivity;
import com.xm.csee.R;

/**
 * Tells why a permission is needed and offers to open the app's settings. Confirm and cancel
 * (also the back key) close it and go to the OperateListener.
 */
public class PermissionDialog extends DialogFragment implements View.OnClickListener {

    public interface OperateListener {
        void onConfirm();

        void onCancel();
    }

    private String mTitle;
    private TextView mTitleTv;
    private OperateListener mListener;

    public void setTitle(String title) {
        // Kept so onCreateView can apply a title that was set before the view was built.
        mTitle = title;
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    public void setOperateListener(OperateListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_permission, container, false);
        BaseActivity.InitItemLaguage((ViewGroup) view);
        mTitleTv = view.findViewById(R.id.permission_title);
        mTitleTv.setText(mTitle);
        view.findViewById(R.id.permission_cancel).setOnClickListener(this);
        view.findViewById(R.id.permission_confirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared so a later setTitle does not write to a destroyed view; the stored title is used
        // on the next onCreateView.
        mTitleTv = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // dismiss does not cancel the dialog, so a button click reaches the listener once and
        // never also through onCancel.
        dismiss();
        if (mListener != null) {
            if (v.getId() == R.id.permission_confirm) {
                mListener.onConfirm();
            } else {
                mListener.onCancel();
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancel();
        }
    }
}
