/*
 * Loads a device's door-lock authorization config through the shared DoorLockRepository and hands
 * the first bean's users to the list view. That bean is cached so the activity can read the lock
 * ID when it opens the edit screen. A loading indicator stays up from the request until either
 * callback runs.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.os.Message;
import android.support.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;

import java.util.List;

public class PushManagerPresenter implements PushManagerContract.Presenter {
    private PushManagerContract.View view;
    private DoorLockRepository repository;
    private DoorLockAuthManageBean bean;

    public PushManagerPresenter(PushManagerContract.View view) {
        this.view = view;
        repository = DoorLockRepository.getInstance();
    }

    @Override
    public void getConfig(String devId) {
        view.showLoading(true, FunSDK.TS("Waiting2"));
        repository.getDoorLockAuthManager(devId, new IDRCallback<List<DoorLockAuthManageBean>>() {
            @Override
            public void onSuccess(@Nullable List<DoorLockAuthManageBean> doorLockAuthManageBeans) {
                // Only the first bean in the reply is used. A null or empty reply leaves the list
                // and the cached bean unchanged but still clears the loading indicator.
                if(doorLockAuthManageBeans != null && !doorLockAuthManageBeans.isEmpty()) {
                    bean = doorLockAuthManageBeans.get(0);
                    if(bean != null) {
                        view.onUpdateList(bean.getAllUserInfo());
                    }
                }
                view.dismissLoading();
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });
    }

    @Override
    public DoorLockAuthManageBean getData() {
        // Null until a load succeeds with a non-empty reply.
        return bean;
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }
}
