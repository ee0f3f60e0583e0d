/*
 * Shows the current device's reserved call entries in a RecyclerView and lets the user add, edit
 * or delete them. Loading does not start in initActivity but from createWeakResult,
 * restartWeakResult and onSendMsg, each of which calls initData. initData creates the
 * CallRepository on first use, fetches the list and replaces datas. The same datas list goes to
 * CallSetActivity with a mode and an index, and deletions remove entries from it by index. Every
 * request shows the loading dialog, and each success or failure path dismisses it.
 */
package com.sydevia.devset.doorlock.notice.reservation;

import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.ReserveWakeUp;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.IDRBaseActivity;
import com.sydevia.manager.PwdErrorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 来电预约列表页
 */
public class CallListActivity extends IDRBaseActivity implements PwdErrorManager.OnRepeatSendMsgListener {

    private String devId;

    private ImageView emptyView;
    private RecyclerView list;

    /**
     * Current entries. A successful load replaces this list wholesale, and the add/edit screen and
     * delete both act on it by index.
     */
    private List<ReserveWakeUp.Parameter> datas = new ArrayList<>();

    private CallListAdapter adapter;

    private CallRepository repository;

    @Override
    protected void initActivity() {
        setContentView(R.layout.idr_call_list_act);

        devId = GetCurDevId();

        initView();
    }

    private void initView() {
        XTitleBar tbBar = findViewById(R.id.dev_set_title);
        tbBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        tbBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // 0: 新增
                CallSetActivity.actionStart(CallListActivity.this, devId, 0, (ArrayList) datas, -1);
            }
        });

        emptyView = findViewById(R.id.empty_iv);

        list = findViewById(R.id.call_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CallListAdapter(datas);
        list.setAdapter(adapter);
        adapter.setListener(listener);
    }

    private CallListAdapter.OnItemListener listener = new CallListAdapter.OnItemListener() {
        @Override
        public void onClick(View view, int index) {
            // 1: 修改
            CallSetActivity.actionStart(CallListActivity.this, devId, 1, (ArrayList) datas, index);
        }

        @Override
        public void onDelete(View view, int index) {
            deleteCall(index);
        }
    };

    private void initData() {
        // The repository is created only here, so deleteCall relies on a load having run first.
        if (repository == null) {
            repository = new CallRepository();
        }

        getLoadingDlg().show();
        repository.getCallList(devId, new IDRCallback<List<ReserveWakeUp.Parameter>>() {
            @Override
            public void onSuccess(@Nullable List<ReserveWakeUp.Parameter> data) {
                getLoadingDlg().dismiss();
                if (data != null) {
                    // Keeps the delivered list itself rather than a copy, so datas is the same
                    // list the adapter is given.
                    datas = data;
                    adapter.setDatas(data);
                    // The empty image shows for an empty list and also for a null result, which
                    // the repository sends when the reply could not be parsed.
                    emptyView.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String ext) {
                getLoadingDlg().dismiss();

                // Uses the SDK error display when both msg and ex exist. Otherwise it toasts ext,
                // and shows nothing if ext is empty too.
                if (msg != null && ex != null) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallListActivity.this);
                } else if (!TextUtils.isEmpty(ext)) {
                    Toast.makeText(CallListActivity.this, ext, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void createWeakResult(boolean bOK) {
        initData();
    }

    @Override
    protected void restartWeakResult(boolean bOk) {
        super.restartWeakResult(bOk);

        // Hides the empty image before reloading so it does not linger while the new request runs.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        initData();
    }

    @Override
    public void onDestroy() {
        // The repository exists only after a first load, hence the null check.
        if (repository != null) {
            repository.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onSendMsg(int msgid) {
        // A repeat-send request is answered with a full reload of the list.
        initData();
    }

    private void deleteCall(final int index) {
        getLoadingDlg().show();
        // The device type decides the path: IDR devices are woken first, while others are deleted
        // at once.
        boolean b = Define.isIDR(DataCenter.Instance().getDeviceType(devId));
        if (b) {
            // 门铃需先唤醒再删除
            repository.idrWakeUp(devId, new SimpleCallback() {
                @Override
                public void onSuccess(@Nullable Object data) {
                    realDeleteCall(index);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String ext) {
                    getLoadingDlg().dismiss();
                    Toast.makeText(CallListActivity.this, FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            realDeleteCall(index);
        }
    }

    private void realDeleteCall(final int index) {
        // RecyclerView.NO_POSITION (-1) sends nothing, but the dialog opened by deleteCall still
        // has to be closed here.
        if (index == RecyclerView.NO_POSITION) {
            getLoadingDlg().dismiss();
            return;
        }
        repository.deleteCall(devId, datas.get(index), new SimpleCallback() {
            @Override
            public void onSuccess(@Nullable Object data) {
                getLoadingDlg().dismiss();

                // The local entry is removed only after the device confirms, using the index
                // captured when the item was clicked.
                datas.remove(index);
                adapter.notifyItemRemoved(index);
                emptyView.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shared failure handling for the delete flow; subclasses supply only onSuccess. Each failure
     * closes the loading dialog and shows either the SDK error or ext.
     */
    private abstract class SimpleCallback<T> implements IDRCallback<T> {

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String ext) {
            getLoadingDlg().dismiss();

            if (msg != null && ex != null) {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallListActivity.this);
            } else if (!TextUtils.isEmpty(ext)) {
                Toast.makeText(CallListActivity.this, ext, Toast.LENGTH_LONG).show();
            }
        }
    }
}
