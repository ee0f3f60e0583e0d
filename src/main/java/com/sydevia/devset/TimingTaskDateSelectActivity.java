package com.sydevia.devset;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.XDlg;
import com.xm.csee.R;

/**
 * Only sets the content view (the playback layout, whose static support fragments need a
 * FragmentActivity); ResourceAsColor lint warnings are suppressed for the class.
 */
@SuppressLint("ResourceAsColor")
public class TimingTaskDateSelectActivity extends FragmentActivity {
  private XTitleBar mTitleBar;
  private XDlg dlg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remoteplayback);
    }

}
