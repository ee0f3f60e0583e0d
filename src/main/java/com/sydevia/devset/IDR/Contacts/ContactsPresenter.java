/*
 * Drives the master-account screen between the view and ContactsRepository. Loading wraps the
 * repository's user-list request in the view's loading state. Saving runs a chain of callbacks:
 * wake the device if it is a doorbell type, set the master account, then link or unlink alarm push
 * depending on whether this user is master afterwards. Failures in the set and push steps go
 * through SimpleCallback, which dismisses the loading indicator.
 */
package com.sydevia.devset.IDR.Contacts;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.service.AlarmPushService;

import java.util.ArrayList;
import java.util.List;

public class ContactsPresenter implements ContactsContract.Presenter {
    private ContactsContract.View view;
    private ContactsRepository repository;
    private Context context;

    public ContactsPresenter(Context context, ContactsContract.View view) {
        this.context = context;
        this.view = view;
        repository = new  ContactsRepository();
    }

    @Override
    public boolean isMasterAccount(String devId){
        return repository.isMasterAccount(devId);
    }

    @Override
    public String getDevComment(String devId) {
        return repository.getDevComment(devId);
    }

    @Override
    public void getUserInfo(String devId) {
        view.showLoading(true,null);
        repository.getDevUserInfo(devId, new IDRCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(@Nullable List<UserInfo> userInfos) {
                // A null list becomes an empty one, so the view can always add to it.
                view.onUpdateContacts(userInfos == null? new ArrayList<>() : userInfos);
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
    public void setMasterAccount(final String devId,final UserInfo userInfo) {
        view.showLoading(true, FunSDK.TS("Saving"));
        int deviceType = DataCenter.Instance().getDeviceType(devId);
        if (Define.isIDR(deviceType)){
            // doorbells have to be woken up before they accept settings
            repository.idrWakeUp(devId, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object o) {
                    realSetMasterAccount(devId, userInfo);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                    view.dismissLoading();
                    // The SDK error is dropped and a fixed wake-up failure text is shown instead.
                    view.onFailed(null,null,FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        }else{
            realSetMasterAccount(devId,userInfo);
        }
    }

    private void realSetMasterAccount(final String devId, final UserInfo userInfo){
        repository.setMasterAccount(devId, userInfo, new SimpleCallback() {
            @Override
            public void onSuccess(@Nullable Object o) {
                // Master status is read again after the change: if this user is still master, push
                // is linked and the push flag turned on; otherwise push is unlinked, which also
                // turns the flag off in the repository.
                if (repository.isMasterAccount(devId)){
                    repository.openAlarm(context,devId, new SimpleCallback() {
                        @Override
                        public void onSuccess(@Nullable Object o) {
                            // The flag is written only after the link reply succeeds.
                            repository.modifyPushFlag(context,devId,true);
                            view.dismissLoading();
                            view.onSaveSuccess();
                        }
                    });
                }else{
                    repository.closeAlarm(context,devId,new SimpleCallback() {
                        @Override
                        public void onSuccess(@Nullable Object o) {
                            view.dismissLoading();
                            view.onSaveSuccess();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    /**
     * Shared failure handling for the set and push steps; subclasses supply only onSuccess.
     * Loading is always dismissed, and on arg1 -221202 Google push is closed while the view gets
     * neither an error nor a success.
     */
    abstract class SimpleCallback implements IDRCallback{
        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
            view.dismissLoading();
            if (msg != null && msg.arg1 == -221202){
                AlarmPushService.closeGooglePush(context);
            }else{
                view.onFailed(msg, ex, extraStr);
            }
        }
    }
}
