/*
 * Runs a two-step flow for binding another account: a tip fragment is shown first, then an account
 * fragment where credentials are entered. Both fragments are created once and swapped into
 * fragment_content with replace. bindAccount sends the binding request, and OnFunSDKResult closes
 * the screen with RESULT_OK and the action "BindAccountSuccessfully" on reply 8504. The title's
 * right action skips binding and also returns RESULT_OK, but with the action
 * "JumpOverBindAccount", so the caller tells the two outcomes apart by the intent action.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.fragment.BindOtherAccountFragment;
import com.sydevia.fragment.BindOtherAccountTipFragment;

public class BindOtherAccount extends BaseActivity {
    private BindOtherAccountFragment mAccountFragment;
    private BindOtherAccountTipFragment mTipFragment;
    private XTitleBar mTitleBar;

    @Override
    public void MyOnCreate(Bundle bundle) {
        setContentView(R.layout.activity_bind_wechat);

        mTitleBar = findViewById(R.id.page_title);
        mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        mTitleBar.setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // 跳过绑定
                Intent intent = new Intent();
                intent.setAction("JumpOverBindAccount");
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        mAccountFragment = new BindOtherAccountFragment();
        mTipFragment = new BindOtherAccountTipFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fm.beginTransaction();
        // The tip fragment is the first screen shown.
        beginTransaction.add(R.id.fragment_content, mTipFragment).setCustomAnimations(R.anim.quick_left_in,R.anim.quick_left_out);
        beginTransaction.commit();
    }

    @Override
    public void OnClicked(int i) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        getLoadingDlg().dismiss();
        if (msg.arg1 < 0) {
            // On an error the dialog is shown and the activity stays open, so the user can try
            // again.
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
        } else {
            switch (msg.what) {
                case 8504:
                    // 绑定账号结果
                    Intent intent = new Intent();
                    intent.setAction("BindAccountSuccessfully");
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                    break;
                default:
                    break;
            }

        }
        return 0;
    }

    /**
     * Public so that code holding this activity can start binding. The reply arrives in
     * OnFunSDKResult.
     */
    public void bindAccount(String account, String psd) {
        // 弹出进度条
        LoadingDialog.getInstance(this).show();
        FunSDK.SysBindingAccount(GetId(),account,psd,0);
    }

    /**
     * 切换到绑定账号界面
     */
    public void jumpToBindAccount(){
        // Clears the skip label on the account step. jumpToTipFragment does not restore it, so the
        // label stays empty after going back.
        mTitleBar.setRightTitleText("");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fm.beginTransaction();
        beginTransaction.setCustomAnimations(R.anim.quick_left_in,R.anim.quick_left_out).replace(R.id.fragment_content,mAccountFragment);
        beginTransaction.commit();
    }

    /**
     * 切换到提示界面
     */
    public void jumpToTipFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fm.beginTransaction();
        beginTransaction.setCustomAnimations(R.anim.quick_left_in,R.anim.quick_left_out).replace(R.id.fragment_content,mTipFragment);
        beginTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any returning activity with RESULT_OK and data opens the
        // account step. Its "username" and "password" extras are then passed to the fragment.
        switch (resultCode){
            case Activity.RESULT_OK:
                if (data != null){
                    String userName = data.getStringExtra("username");
                    String password = data.getStringExtra("password");
                    jumpToBindAccount();
                    mAccountFragment.setValue(userName,password);
                }else {
                    Log.i(this.getClass().getSimpleName(),"onActivityResult  data  is null");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the account step clears its fields and returns to the tip screen. From any
        // other state, back closes the activity.
        if (mAccountFragment.isVisible()){
            mAccountFragment.resetValue();
            jumpToTipFragment();
        }else {
            finish();
        }
    }
}
