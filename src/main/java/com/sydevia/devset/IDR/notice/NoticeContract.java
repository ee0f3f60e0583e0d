/*
 * Pairs the notice screen's presenter, which loads and saves a device's alarm-push, WeChat-alarm
 * and ring-control settings, with the view callbacks that receive that state and the save result.
 */
package com.sydevia.devset.IDR.notice;

import com.sydevia.devset.IDR.IDRBaseContract;

public class NoticeContract {
    public interface Presenter extends IDRBaseContract.BasePresenter {
        void getConfig(String deviceId, int chn);

        void saveConfig(String deviceId, boolean xmAlarm, boolean supportWcAlarm, boolean wcAlarm, boolean allowDevCtrlRing);
    }

    public interface View extends IDRBaseContract.BaseView<Presenter> {
        void onUpdateWXAlarm(boolean support, boolean open);

        void onUpdateDevRingCtrl(boolean open);

        void onSaveSuccess();
    }
}
