/*
 * Pairs the screen with its presenter. getConfig loads the password, fingerprint and card lists,
 * which come back through onUpdateList. saveConfig sends one type's deleted and changed users, and
 * success comes back through onSaveSuccess.
 */
package com.sydevia.devset.doorlock.contactspower;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.sydevia.devset.IDR.IDRBaseContract;

import java.util.List;

public class ContactsPowerContract {

    public interface Presenter extends IDRBaseContract.BasePresenter {
        /**
         * type is one of ContactsPowerFragment's TYPE_ constants.
         */
        void saveConfig(String devId, int type, List<DoorLockAuthManageBean.UserListBean.UserBean> deletedData,
                        List<DoorLockAuthManageBean.UserListBean.UserBean> modifiedData);
        void getConfig(String devId);
    }

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        /**
         * 保存配置的回调
         *
         * @param seq 序列号，如果保存了多项配置，用这个区分
         */
        void onSaveSuccess(int seq);

        void onUpdateList(List<DoorLockAuthManageBean.UserListBean.UserBean> pwdDatas,
                          List<DoorLockAuthManageBean.UserListBean.UserBean> fingerDatas,
                          List<DoorLockAuthManageBean.UserListBean.UserBean> cardDatas);
    }
}
