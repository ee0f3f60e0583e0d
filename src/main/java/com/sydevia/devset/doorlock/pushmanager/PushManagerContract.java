/*
 * Pairs the user-list screen with its presenter: the view gets the loaded user list, and the
 * presenter loads a device's config and exposes the last bean it loaded.
 */
package com.sydevia.devset.doorlock.pushmanager;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.sydevia.devset.IDR.IDRBaseContract;

import java.util.List;

public class PushManagerContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {
        void onUpdateList(List<DoorLockAuthManageBean.UserListBean.UserBean> msgUserInfos);
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {
        void getConfig(String devId);
        /**
         * Returns the bean from the last successful getConfig, or null before any load.
         */
        DoorLockAuthManageBean getData();
    }
}
