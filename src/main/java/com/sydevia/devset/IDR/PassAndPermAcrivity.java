/*
 * Menu screen with two rows, one opening device password management and one opening the contacts
 * screen. The contacts row is hidden unless the login type is 1 or 5, and it is also hidden in AP
 * mode. initData re-checks this on every restart, but it only ever hides the row and never shows
 * it again. Tapping a row's right image is forwarded to the row's own click, so both reach
 * OnClicked.
 */
package com.sydevia.devset.IDR;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.lib.MsgContent;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.DevPsdManageActivity;
import com.sydevia.devset.IDR.Contacts.ContactsActivity;
import com.sydevia.devset.IDRBaseActivity;

public class PassAndPermAcrivity extends IDRBaseActivity {

    ListSelectItem lsiChangePassword;
    ListSelectItem lsiChangeContact;

    @Override
    protected void initActivity() {
        setContentView(R.layout.idrset_pass_perm_act);
        initView();
        initData();
    }

    /**
     * No device data is loaded on this screen, so this callback does nothing.
     */
    @Override
    protected void createWeakResult(boolean isResumed) {

    }

    private void initView() {
        XTitleBar mXTitleBar  = (XTitleBar)findViewById(R.id.dev_set_title);
        mXTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
			
			@Override
			public void onLeftclick() {
				finish();
			}
		});

        lsiChangePassword = (ListSelectItem) findViewById(R.id.change_password);
        lsiChangeContact = (ListSelectItem) findViewById(R.id.change_person);
        lsiChangePassword.setOnClickListener(this);
        lsiChangeContact.setOnClickListener(this);
        lsiChangeContact.setOnRightClick(onRightImageClickListener);
        lsiChangePassword.setOnRightClick(onRightImageClickListener);
    }

    private void initData() {
        if (DataCenter.Instance().getLoginSType(this) != 1 && DataCenter.Instance().getLoginSType(this) != 5) {
            lsiChangeContact.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }

    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem parent, View view) {
            parent.performClick();
        }
    };

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.change_password:
                startActivity(new Intent(this, DevPsdManageActivity.class));
                break;
            case R.id.change_person:
                startActivity(new Intent(this, ContactsActivity.class));
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
    @Override
    protected boolean initLoginMode(boolean isAPMode) {
        // The null check covers a call made before initView has found the row.
        if (isAPMode) {
            if (lsiChangeContact != null) {
                lsiChangeContact.setVisibility(View.GONE);
            }
        }
        return super.initLoginMode(isAPMode);
    }
}
