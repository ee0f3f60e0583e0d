/*
 * Loads and saves the door lock's user lists (password, fingerprint and card users) for one device
 * and pushes them to the view as flat lists. getConfig caches the repository's result in
 * doorLockAuthManageBeans, and saveConfig edits and re-sends that same cached tree, so getConfig
 * must succeed before a save can do anything. Only the first element of the returned list is ever
 * read. Each list shown is built by flatMapData, which merges the five role groups into one list.
 */
package com.sydevia.devset.doorlock.contactspower;

import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;

import java.util.ArrayList;
import java.util.List;

public class ContactsPowerPresenter implements ContactsPowerContract.Presenter {

    /**
     * Singleton repository; onDestroy releases it when the screen goes away.
     */
    private DoorLockRepository repository;
    private ContactsPowerContract.View view;
    /**
     * Cached result of the last getConfig; it is null until then and is replaced on every
     * successful reload.
     */
    private List<DoorLockAuthManageBean> doorLockAuthManageBeans;

    public ContactsPowerPresenter(ContactsPowerContract.View view) {
        this.view = view;
        repository = DoorLockRepository.getInstance();
    }

    @Override
    public void getConfig(String devId) {
        view.showLoading(true, null);
        repository.getDoorLockAuthManager(devId, new IDRCallback<List<DoorLockAuthManageBean>>() {
            @Override
            public void onSuccess(@Nullable List<DoorLockAuthManageBean> beans) {
                doorLockAuthManageBeans = beans;
                // An empty or null result still updates the view, with three null lists, so stale
                // entries are cleared.
                if (beans != null && beans.size() >= 1) {
                    view.onUpdateList(
                            flatMapData(beans.get(0).PassWdManger),
                            flatMapData(beans.get(0).FingerManger),
                            flatMapData(beans.get(0).CardManger)
                    );
                } else {
                    view.onUpdateList(null, null, null);
                }
                view.dismissLoading();
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex,
                                 @Nullable String errorMsgStr) {
                view.dismissLoading();
                // The view's error handler is used only when both msg and ex are present;
                // otherwise the failure is shown as empty lists.
                if (msg != null && ex != null) {
                    view.onFailed(msg, ex, errorMsgStr);
                }else{
                    view.onUpdateList(null, null, null);//简单化失败处理
                }
            }
        });
    }

    /**
     * type selects the group: 0 password, 1 fingerprint, 2 card. modifiedData must not be null,
     * since its size is read. Only NickName is copied from each modified user.
     */
    @Override
    public void saveConfig(String devId, int type,
                           List<DoorLockAuthManageBean.UserListBean.UserBean> deletedData,
                           List<DoorLockAuthManageBean.UserListBean.UserBean> modifiedData) {

        if (deletedData!=null&&deletedData.size()>0){
            throw new RuntimeException("deletedData size = "+deletedData.size()+";APP目前无权删除用户，因此目前deletedData应总为空,检查代码错误");
        }

        // Without a loaded config there is no tree to edit and send, so the save fails at once.
        if (doorLockAuthManageBeans == null || doorLockAuthManageBeans.isEmpty()) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }

        view.showLoading(true, FunSDK.TS("Saving"));

        DoorLockAuthManageBean.UserListBean beanList = null;

        switch (type) {
            case 0:
                beanList = doorLockAuthManageBeans.get(0).PassWdManger;
                break;
            case 1:
                beanList = doorLockAuthManageBeans.get(0).FingerManger;
                break;
            case 2:
                beanList = doorLockAuthManageBeans.get(0).CardManger;
                break;
            default:
                break;
        }

        // An unknown type or a missing group reports success without calling the repository.
        if (beanList==null){
            Log.e("jdoe", "type = "+type+";无任何用户数据??");
            view.dismissLoading();
            view.onSaveSuccess(type);
        }else {
            // The flat list holds the cached bean objects themselves, not copies, so setting
            // NickName on realBean changes the tree that is sent below.
            List<DoorLockAuthManageBean.UserListBean.UserBean> flatMapData = flatMapData(beanList);
            for (int i = 0; i <modifiedData.size() ; i++) {
                DoorLockAuthManageBean.UserListBean.UserBean currentBean = modifiedData.get(i);
                // Matching uses UserBean's equals; a modified user with no match in the group is
                // skipped without error.
                int index = flatMapData.indexOf(currentBean);
                if (index != -1) {
                    DoorLockAuthManageBean.UserListBean.UserBean realBean = flatMapData.get(index);
                    realBean.NickName = currentBean.NickName;
                }
            }

            repository.setDoorlockAuthManage(devId, doorLockAuthManageBeans, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object o) {
                    // The view is rebuilt from the cached tree, which now holds the new nicknames.
                    view.onUpdateList(
                            flatMapData(doorLockAuthManageBeans.get(0).PassWdManger),
                            flatMapData(doorLockAuthManageBeans.get(0).FingerManger),
                            flatMapData(doorLockAuthManageBeans.get(0).CardManger)
                    );
                    view.dismissLoading();
                    view.onSaveSuccess(type);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex,
                                     @Nullable String errorMsgStr) {
                    view.dismissLoading();
                    view.onFailed(msg, ex, errorMsgStr);
                }
            });
        }
    }

    /**
     * Returns a new list in the order Admin, General, Guest, Temporary, Force, skipping null
     * groups. A null argument gives an empty list, never null.
     */
    private List<DoorLockAuthManageBean.UserListBean.UserBean> flatMapData(DoorLockAuthManageBean.UserListBean beans) {
        List<DoorLockAuthManageBean.UserListBean.UserBean> data = new ArrayList<>();

        if (beans != null) {
            if (beans.Admin != null) data.addAll(beans.Admin);
            if (beans.General != null) data.addAll(beans.General);
            if (beans.Guest != null) data.addAll(beans.Guest);
            if (beans.Temporary != null) data.addAll(beans.Temporary);
            if (beans.Force != null) data.addAll(beans.Force);
        }

        return data;
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }
}
