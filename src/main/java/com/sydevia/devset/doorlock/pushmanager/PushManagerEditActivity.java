/*
 * Edits whether one door-lock user gets message pushes. The user bean and lock ID arrive as intent
 * extras and are copied into a MessagePushAuthBean held by the presenter. Tapping the switch only
 * changes that pending bean. The title's right button sends it to the device, and on success the
 * presenter finishes this screen with RESULT_OK.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.content.Intent;
import android.view.View;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.lib.sdk.bean.doorlock.MessagePushAuthBean;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;

public class PushManagerEditActivity extends MVPBaseActivity<PushManagerEditContract.Presenter>
        implements PushManagerEditContract.View {
    private ListSelectItem pushMsgSwitchIt;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_push_manager_edit_act);
        initView();
        initData();
    }

    @Override
    protected void createWeakResult(boolean result) {

    }

    private void initView() {
        XTitleBar title = findViewById(R.id.doorlock_push_manager_edit_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        title.setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The presenter sends its pending bean, which holds whatever the switch last set,
                // and shows a loading state while the save is in progress.
                presenter.saveConfig(GetCurDevId());
            }
        });
        pushMsgSwitchIt = findViewById(R.id.doorlock_push_msg_switch);
        pushMsgSwitchIt.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem listSelectItem, View view) {
                // Passes the switch's current value, where 1 means on; nothing reaches the device
                // until the save button is pressed.
                presenter.changePushEnable(pushMsgSwitchIt.getRightValue() == 1);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            DoorLockAuthManageBean.UserListBean.UserBean userBean = (DoorLockAuthManageBean.UserListBean.UserBean) intent.getSerializableExtra("userInfo");
            String doorLockId = intent.getStringExtra("doorLockId");
            // Without a user extra no bean is handed to the presenter, so later switch taps change
            // nothing.
            if (userBean != null) {
                MessagePushAuthBean bean = new MessagePushAuthBean();
                bean.setDoorLockID(doorLockId);
                bean.setDoorLockOpenType(userBean.getOpenDoorType());
                bean.setDoorLockUserId(userBean.Serial);
                bean.setDoorLockUserType(userBean.getDoorLockUserType());
                bean.setMessagePushEnable(userBean.MessagePushEnable);
                presenter.setData(bean);
                // The switch starts from the user's stored push flag, so the first tap flips away
                // from the device's current setting.
                pushMsgSwitchIt.setRightImage(bean.isMessagePushEnable() ? 1 : 0);
            }
        }
    }

    @Override
    public PushManagerEditContract.Presenter createPresenter() {
        return new PushManagerEditPresenter(this, this);
    }

    @Override
    public void onPushSwitch(boolean isEnable) {
        pushMsgSwitchIt.setRightImage(isEnable ? 1 : 0);
    }
}
