/*
 * Shows the device's call reservations in a RecyclerView and lets the user open, add or delete
 * them. createWeakResult, restartWeakResult and onSendMsg each call initData. initData fetches the
 * list through CallRepository and puts it into both the datas field and the adapter. Adding or
 * editing hands the whole list and a position to CallSetActivity. Deleting first wakes the device
 * when Define.isIDR accepts its type, then deletes through the repository and removes the row only
 * after success.
 */
package com.sydevia.devset.IDR.reservation;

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

public class CallListActivity extends IDRBaseActivity implements PwdErrorManager.OnRepeatSendMsgListener {

    private String devId;
    private CallRepository repository;
    /**
     * Shared with the adapter. initData passes the same fetched list to setDatas, so removals in
     * realDeleteCall are visible to the adapter before notifyItemRemoved.
     */
    private List<ReserveWakeUp.Parameter> datas = new ArrayList<>();
    private CallListAdapter adapter;
    private ImageView emptyView;
    private RecyclerView list;

    @Override
    protected void initActivity() {
        setContentView(R.layout.idr_call_list_act);
        devId = GetCurDevId();
        initView();
    }

    private void initView() {
        XTitleBar title = findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        title.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The right icon passes 0 and position -1, while an item click passes 1 and the
                // tapped position. The raw ArrayList cast requires datas to be an ArrayList at
                // runtime.
                CallSetActivity.actionStart(CallListActivity.this, devId, 0,
                        (ArrayList) datas, -1);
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
        public void onClick(View view, int position) {
            CallSetActivity.actionStart(CallListActivity.this, devId, 1,
                    (ArrayList) datas, position);
        }

        @Override
        public void onDelete(View view, int position) {
            deleteCall(position);
        }
    };

    /**
     * The repository is created lazily here. deleteCall uses repository without a null check, so a
     * list load must already have started.
     */
    private void initData() {
        if (repository == null) {
            repository = new CallRepository();
        }
        getLoadingDlg().show();
        repository.getCallList(devId, new IDRCallback<List<ReserveWakeUp.Parameter>>() {
            @Override
            public void onSuccess(@Nullable List<ReserveWakeUp.Parameter> parameters) {
                getLoadingDlg().dismiss();
                // A null list only shows the empty image. The old datas and the tip stay
                // untouched.
                if (parameters != null) {
                    datas = parameters;
                    adapter.setDatas(parameters);
                    // The empty image and the reservation tip are opposites: an empty list shows
                    // the image and hides the tip.
                    emptyView.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
                    SetViewVisibility(R.id.call_reservation_list_tip, datas.size()
                            == 0 ? View.GONE : View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                getLoadingDlg().dismiss();
                if (msg != null && ex != null) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallListActivity.this);
                } else if (!TextUtils.isEmpty(extraStr)) {
                    Toast.makeText(CallListActivity.this, extraStr, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void createWeakResult(boolean bError) {
        initData();
    }

    @Override
    protected void restartWeakResult(boolean bError) {
        super.restartWeakResult(bError);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        initData();
    }

    @Override
    public void onDestroy() {
        if (repository != null) {
            repository.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSendMsg(int msgID) {
        initData();
    }

    /**
     * Any of four paths dismisses the loading dialog shown here: wake failure, NO_POSITION, delete
     * success, or SimpleCallback failure.
     */
    private void deleteCall(final int position) {
        getLoadingDlg().show();
        // A failed wake shows a localized toast and deletes nothing.
        if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
            repository.idrWakeUp(devId, new SimpleCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object obj) {
                    realDeleteCall(position);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                    getLoadingDlg().dismiss();
                    Toast.makeText(CallListActivity.this, FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            realDeleteCall(position);
        }
    }

    private void realDeleteCall(final int position) {
        // The adapter reports NO_POSITION when the row is no longer bound, so nothing is deleted
        // in that case.
        if (position == RecyclerView.NO_POSITION) {
            getLoadingDlg().dismiss();
            return;
        }
        // The entry is read by position before the request. The list and the adapter change only
        // after the repository reports success.
        repository.deleteCall(devId, datas.get(position),
                new SimpleCallback() {
                    @Override
                    public void onSuccess(@Nullable Object o) {
                        getLoadingDlg().dismiss();
                        datas.remove(position);
                        adapter.notifyItemRemoved(position);
                        emptyView.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
                        SetViewVisibility(R.id.call_reservation_list_tip, datas.size() == 0 ? View
                                .GONE : View.VISIBLE);
                    }
                });
    }

    /**
     * Shared failure handling for the delete steps. It dismisses the dialog, then shows an SDK
     * error when msg and ex are both present, or otherwise a toast of extraStr if there is one.
     * Subclasses supply only onSuccess.
     */
    private abstract class SimpleCallback<T> implements IDRCallback<T> {

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
            getLoadingDlg().dismiss();
            if (msg != null && ex != null) {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallListActivity.this);
            } else if (!TextUtils.isEmpty(extraStr)) {
                Toast.makeText(CallListActivity.this, extraStr, Toast.LENGTH_LONG).show();
            }
        }
    }
}
