/*
 * Shows per-user door-open counts from a DoorLockOpenCountBean that the caller passes in under the
 * "doorLockOpenCountInfo" intent extra. MyOnCreate inflates the layout, sets up the title bar, and
 * then binds the list. The activity sends no SDK requests of its own, so OnFunSDKResult just
 * returns 0.
 */
package com.sydevia.devset.doorlock.messagestatistics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockOpenCountBean;
import com.mobile.base.BaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

public class DoorMsgStatisticsActivity extends BaseActivity {

    private ListView listView;
    private DoorMsgStatisticsAdapter adapter;
    private DoorLockOpenCountBean doorLockOpenCountBean;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.doorlock_msg_statistics_act);

        // initView must run first because initData sets the adapter on the listView field that
        // initView assigns.
        initView();

        initData();
    }

    @Override
    public void OnClicked(int viewId) {

    }

    private void initView() {
        XTitleBar title = (XTitleBar) findViewById(R.id.doorlock_msg_statistics_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        title.setTitleText(FunSDK.TS("Message_Statistics"));

        listView = (ListView) findViewById(R.id.doorlock_msg_statistics_lv);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            doorLockOpenCountBean = (DoorLockOpenCountBean) intent.getSerializableExtra("doorLockOpenCountInfo");
        }
        // If the intent or the extra is missing, the screen shows a data-error toast and closes
        // rather than showing an empty list.
        if (doorLockOpenCountBean != null) {
            adapter = new DoorMsgStatisticsAdapter(this, doorLockOpenCountBean.getAllMsgUserInfo());
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
