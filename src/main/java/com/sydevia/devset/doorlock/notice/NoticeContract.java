/*
 * Declares both sides of the door-lock notice screen: the view asks the presenter to load or save,
 * and the presenter answers through the view's update and save callbacks.
 */
package com.sydevia.devset.doorlock.notice;

import com.sydevia.devset.IDR.IDRBaseContract;

public class NoticeContract {
    public interface Presenter extends IDRBaseContract.BasePresenter {
        void getConfig(String devId, int chn);
        void saveConfig(String devId, boolean support, boolean isWXSupport, boolean isWXOpen);
    }

    public interface View extends IDRBaseContract.BaseView<Presenter> {
        void onUpdateWXAlarm(boolean support, boolean open);
        void onUpdateMsgStatistics(boolean isEnable);
        void onSaveSuccess();
        Boolean isMsgStatisticsEnable();
    }
}
