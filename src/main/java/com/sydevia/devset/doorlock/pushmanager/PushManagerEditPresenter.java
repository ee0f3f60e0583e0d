/*
 * Holds one user's pending push setting and saves it to the lock through the shared
 * DoorLockRepository. setData supplies the bean, changePushEnable edits it in place, and
 * saveConfig sends it. On success the switch is synced, RESULT_OK is set and the activity
 * finishes; on failure the error goes back to the view.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.MessagePushAuthBean;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;

public class PushManagerEditPresenter implements PushManagerEditContract.Presenter {
    private PushManagerEditContract.View view;
    private DoorLockRepository repository;
    private MessagePushAuthBean bean;
    /**
     * Kept so a successful save can set the result and finish this screen.
     */
    private Activity activity;
    public PushManagerEditPresenter(Activity activity, PushManagerEditContract.View view) {
        this.view = view;
        this.activity = activity;
        repository = DoorLockRepository.getInstance();
    }
    @Override
    public void saveConfig(String devId) {
        view.showLoading(true, FunSDK.TS("Saving"));
        // The second argument is passed as an empty string; the bean carries the lock ID, user
        // serial, user type and open type copied in by the activity.
        repository.setMsgPushAuth(devId, "", bean, new IDRCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object o) {
                view.onPushSwitch(bean.isMessagePushEnable());
                view.dismissLoading();
                Intent intent = new Intent(activity, PushManagerActivity.class);
                // RESULT_OK makes PushManagerActivity reload its list; the intent only travels as
                // the result data.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                // On failure the switch shows the bean's value, so a later save sends what is shown.
                // The bean itself keeps the toggled value.
                view.onPushSwitch(bean.isMessagePushEnable());
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });
    }

    @Override
    public void changePushEnable(boolean isEnable) {
        // With no bean set, the toggle is dropped, so setData must run first.
        if (bean != null) {
            bean.setMessagePushEnable(isEnable);
        }
    }

    @Override
    public void setData(MessagePushAuthBean bean) {
        this.bean = bean;
    }

    @Override
    public void onDestroy() {
        // Releases the shared repository when the screen is destroyed.
        repository.onDestroy();
    }
}
