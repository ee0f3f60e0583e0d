/*
 * Inflates dlg_preset_guide as a dialog without a title and wires its i_know view to dismiss it;
 * nothing is reported back to the caller.
 */
package com.sydevia.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.base.BaseActivity;
import com.xm.csee.R;

/**
 * How presets work, opened from the preset screen's title bar; "Got it" closes it.
 */
public class PresetGuideDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because the style must be set before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_preset_guide, container, false);
        // The cast needs the layout's root to be a ViewGroup.
        BaseActivity.InitItemLaguage((ViewGroup) view);
        view.findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
