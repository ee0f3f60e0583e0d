/*
 * Pairs the view callbacks, which the presenter calls to fill each row and report a finished save,
 * with the presenter calls the view uses to load and save a device channel's config.
 */
package com.sydevia.devset.IDR.intervalManager;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.sydevia.devset.IDR.IDRBaseContract;

public class IntervalManagerContract {

	public interface View extends IDRBaseContract.BaseView<Presenter> {
		void onShowIntervalFunction();
		void onUpdateIntervalWakeUpEnable(boolean enable);
		void onUpdateIntervalSetTime(String setTime);
		void onUpdateTimeInterval(int timeInterval);
		void onUpdateWakeUpMode(boolean pushMsgEnable, boolean recordEnable, boolean snapEnable, boolean doolBelleEnable);
		void onSaveSuccess();
	}

	public interface Presenter extends IDRBaseContract.BasePresenter {
		void getConfig(String devId, int chn);
		void saveConfig(String devId, int chn, @NonNull Bundle saveBundle);
	}

}
