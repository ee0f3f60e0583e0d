/*
 * Pairs the view and presenter interfaces for the contacts screen: the presenter loads and changes
 * the device's master account, and the view shows the account list and the save result.
 */
package com.sydevia.devset.IDR.Contacts;

import com.sydevia.devset.IDR.IDRBaseContract;

import java.util.List;

public class ContactsContract {
    public interface View extends IDRBaseContract.BaseView<ContactsContract.Presenter> {
        void onSaveSuccess();
        void onUpdateContacts(List<UserInfo> datas);
    }

    public interface Presenter extends IDRBaseContract.BasePresenter{
        public boolean isMasterAccount(String devId);
        String getDevComment(String devId);
        void getUserInfo(String devId);
        void setMasterAccount(String devId,UserInfo info);
    }

}
