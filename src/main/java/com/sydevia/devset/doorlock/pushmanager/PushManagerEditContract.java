/*
 * Pairs the push-edit screen with its presenter: the view redraws the switch, and the presenter
 * holds a pending push bean, updates its flag and saves it.
 */
package com.sydevia.devset.doorlock.pushmanager;

import com.lib.sdk.bean.doorlock.MessagePushAuthBean;
import com.sydevia.devset.IDR.IDRBaseContract;

public class PushManagerEditContract {
    public interface View extends IDRBaseContract.BaseView<Presenter> {
        void onPushSwitch(boolean isEnable);
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {
        void saveConfig(String devId);
        void changePushEnable(boolean isEnable);
        /**
         * Must be called before changePushEnable or saveConfig, since both act on this bean.
         */
        void setData(MessagePushAuthBean bean);
    }
}
