/*
 * Shows an introductory screen before preset management: the back button closes it and the confirm
 * button opens PresetActivity. The smart type read from the launching intent is passed on
 * unchanged, including -1 when it is missing.
 */
package com.sydevia.devset.preset.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

public class PresetPreActivity extends BaseActivity {

    XTitleBar xTitleBar;
    BtnColorBK confirm;
    private int smartType;

    /**
     * Starts the screen without asking for a result, so nothing is returned to the caller.
     */
    public static void actionStart(Context from, int smartType){
        Intent i = new Intent(from, PresetPreActivity.class);
        i.putExtra("SMART_TYPE", smartType);
        from.startActivity(i);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pre_preset);
        smartType = getIntent().getIntExtra("SMART_TYPE", -1);
        xTitleBar = findViewById(R.id.pre_preset_title);
        confirm = findViewById(R.id.confirm);
        xTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override public void onLeftclick() {
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPresetActivity();
            }
        });
    }

    public void startPresetActivity(){
        PresetActivity.actionStart(this, smartType);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.confirm:
                startPresetActivity();
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
