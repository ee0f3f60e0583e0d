/*
 * Lists door-lock users so the user can open per-user message-push settings. On start the activity
 * shows an adapter over a freshly built bean's users, and it asks the presenter to load the
 * device's authorization config once createWeakResult runs. The presenter answers through
 * onUpdateList. Tapping a row opens PushManagerEditActivity for that user. A RESULT_OK coming
 * back, which the edit presenter sets after a successful save, triggers a reload so the list shows
 * the saved state.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;

import java.util.List;

public class PushManagerActivity extends MVPBaseActivity<PushManagerContract.Presenter>
        implements PushManagerContract.View, AdapterView.OnItemClickListener {
    private DoorLockAuthManageBean doorLockAuthManageBean;
    private String devId;
    private PushManagerAdapter adapter;
    private ListView listView;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_push_manager_act);
        initView();
        initData();
        // Set after initData, so devId is not yet filled while the empty list and the adapter are
        // being built.
        devId = GetCurDevId();
    }

    @Override
    protected void createWeakResult(boolean result) {
        // Loads the config for the current device; the presenter reports back through
        // onUpdateList, or through onFailed on the base view.
        presenter.getConfig(devId);
    }

    private void initView() {
        XTitleBar title = findViewById(R.id.doorlock_push_manager_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        listView = findViewById(R.id.doorlock_push_mananger_lv);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        doorLockAuthManageBean = new DoorLockAuthManageBean();
        // The adapter must exist before the first load finishes, because onUpdateList only
        // refreshes an adapter that is already there.
        adapter = new PushManagerAdapter(this, doorLockAuthManageBean.getAllUserInfo());
        listView.setAdapter(adapter);
    }

    @Override
    public void OnClicked(int seq) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public PushManagerContract.Presenter createPresenter() {
        return new PushManagerPresenter(this);
    }

    @Override
    public void onUpdateList(List<DoorLockAuthManageBean.UserListBean.UserBean> msgUserInfos) {
        if (adapter != null) {
            // setData only swaps the list reference, so notifyDataSetChanged is needed to redraw
            // the rows.
            adapter.setData(msgUserInfos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            DoorLockAuthManageBean.UserListBean.UserBean userBean = (DoorLockAuthManageBean.UserListBean.UserBean) adapter.getItem(position);
            Intent intent = new Intent(PushManagerActivity.this, PushManagerEditActivity.class);
            intent.putExtra("userInfo", userBean);
            // The lock ID comes from the bean the presenter cached on its last successful load; if
            // nothing has loaded yet, the edit screen gets no doorLockId extra.
            DoorLockAuthManageBean bean = presenter.getData();
            if (bean != null) {
                intent.putExtra("doorLockId", bean.DoorLockID);
            }
            // The list position goes along as itemId, so the edit screen gets the tapped row's
            // index with its own extras.
            intent.putExtra("itemId", position);
            startActivityForResult(intent, 0x00);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result reloads the whole list from the
        // device.
        if (resultCode == RESULT_OK) {
            presenter.getConfig(devId);
        }
    }
}
