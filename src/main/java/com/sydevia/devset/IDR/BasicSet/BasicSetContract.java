/*
 * Pairs the basic settings view and presenter: the presenter loads the name and sleep time by
 * device id and channel and saves them along with an OSD bitmap, and the view receives each value
 * and the save result.
 */
package com.sydevia.devset.IDR.BasicSet;

import com.lib.sdk.struct.SDK_TitleDot;
import com.sydevia.devset.IDR.IDRBaseContract;

public class BasicSetContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        void onUpdateName(String name);

        void onUpdateSleepTime(int time);

        void onSaveSuccess();
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String devId, int chn);

        void saveConfig(String devId, int chn, String devName, int sleepTime, SDK_TitleDot mTitleDot);
    }
}
