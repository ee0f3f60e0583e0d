/*
 * Loads and saves a device's interval wake-up config, keeping the last loaded bean as the base for
 * saves. Loading first queries the device's system functions and, only if interval wake-up is
 * supported, fetches the config and pushes each field to the view. countGet and countSet count
 * pending requests: loading ends when a count reaches zero, and the error flags make each run
 * report a failure once. A save is allowed only after an error-free completed load, and IDR-type
 * devices are woken before the write.
 */
package com.sydevia.devset.IDR.intervalManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.IntervalWakeUpInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;

import java.util.concurrent.atomic.AtomicInteger;

public class IntervalManagerPresenter implements IntervalManagerContract.Presenter{

	private Context context;

	private IntervalManagerRepository repository;
	private IntervalManagerContract.View view;

	/**
	 * getConfigComplete becomes true only when the config fetch succeeds, and saveConfig requires
	 * it.
	 */
	private boolean getConfigError = false;
	private boolean setConfigError = false;
	private boolean getConfigComplete = false;
	/**
	 * Holds the last loaded config. A save overwrites its fields from the Bundle and sends it
	 * back, so any other fields go out as loaded.
	 */
	private IntervalWakeUpInfoBean intervalWakeUpInfoBean;

	private AtomicInteger countGet;
	private AtomicInteger countSet;


	public IntervalManagerPresenter(Context context, IntervalManagerContract.View view) {
		this.context = context;
		this.view = view;
		this.repository = new IntervalManagerRepository();

		countGet = new AtomicInteger();
		countSet = new AtomicInteger();
	}

	@Override
	public void onDestroy() {}

	@Override
	public void getConfig(String devId, int chn) {
		view.showLoading(true, null);
		getConfigError = false;
		getConfigComplete = false;
		// Marks one pending request, the system function query.
		countGet.set(1);//是否支持间隔唤醒
		repository.getSystemFunction(devId, new IDRCallback<SystemFunctionBean>() {
			@Override
			public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {
				if (countGet.decrementAndGet() == 0 && !getConfigError) {
					// Only when the device reports support is the row shown and the config
					// requested. Otherwise only the loading state is dismissed.
					if (systemFunctionBean.OtherFunction.SupportIntervalWakeUp) {//支持间隔唤醒
						// The counter is reset and raised to one for the config fetch;
						// SimpleGetCallback's success counts it down and marks the load complete.
						countGet.set(0);
						getConfigError = false;
						view.onShowIntervalFunction();
						countGet.incrementAndGet();
						repository.getIntervalWakeUpInfo(devId, new SimpleGetCallback<IntervalWakeUpInfoBean>() {
							@Override
							public void onSuccess(@Nullable IntervalWakeUpInfoBean intervalWakeUpInfoBean) {
								if (intervalWakeUpInfoBean != null) {
									IntervalManagerPresenter.this.intervalWakeUpInfoBean = intervalWakeUpInfoBean;
									view.onUpdateIntervalWakeUpEnable(intervalWakeUpInfoBean.isEnable());
									view.onUpdateIntervalSetTime(intervalWakeUpInfoBean.getSetTime());
									view.onUpdateTimeInterval(intervalWakeUpInfoBean.getTimeInterval());
									view.onUpdateWakeUpMode(intervalWakeUpInfoBean.isPushMsg(), intervalWakeUpInfoBean.isRecordEnable(),
											intervalWakeUpInfoBean.isSnapEnable(), intervalWakeUpInfoBean.isDoorBellEnable());
								}
								// Runs the base counting, which ends loading and marks the load
								// complete; this happens even for a null bean.
								super.onSuccess(intervalWakeUpInfoBean);
							}
						});
					} else {
						view.dismissLoading();
					}
				}
			}

			@Override
			public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
				// Setting the error flag blocks saveConfig until a later getConfig clears it.
				getConfigError = true;
				view.dismissLoading();
				view.onFailed(msg, ex, extraStr);
			}
		});
	}

	@Override
	public void saveConfig(String devId, int chn, @NonNull Bundle saveBundle) {
		// Without a completed, error-free load there is no bean to update, so the save is refused.
		if (!getConfigError && getConfigComplete) {
			view.showLoading(true, FunSDK.TS("Saving"));
			// IDR-type devices are woken first, and the write happens only in the wake callback; a
			// wake failure shows its own message and nothing is sent.
			if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
				repository.idrWakeUp(devId, new IDRCallback<Object>() {
					@Override
					public void onSuccess(@Nullable Object o) {
						realSaveConfig(devId, chn, saveBundle);
					}

					@Override
					public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
						view.dismissLoading();
						view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
					}
				});
			} else {
				realSaveConfig(devId, chn, saveBundle);
			}
		} else {
			view.onFailed(null, null, FunSDK.TS("Save_Failed"));
		}
	}

	private void realSaveConfig(String devId, int chn, Bundle saveBundle) {
		setConfigError = false;
		countSet.set(0);
		if (intervalWakeUpInfoBean != null) {
			// Missing Bundle keys read as false, 0 or null, so a wake-up mode absent from the
			// screen's text is saved as disabled.
			intervalWakeUpInfoBean.setEnable(saveBundle.getBoolean("intervalFunctionEnable"));
			intervalWakeUpInfoBean.setDoorBellEnable(saveBundle.getBoolean("intervalDoorBellEnable"));
			intervalWakeUpInfoBean.setPushMsg(saveBundle.getBoolean("intervalPushMsgEnable"));
			intervalWakeUpInfoBean.setRecordEnable(saveBundle.getBoolean("intervalRecordEnable"));
			intervalWakeUpInfoBean.setSnapEnable(saveBundle.getBoolean("intervalSnapEnable"));
			intervalWakeUpInfoBean.setSetTime(saveBundle.getString("intervalSetTime"));
			intervalWakeUpInfoBean.setTimeInterval(saveBundle.getInt("timeInterval"));

			countSet.incrementAndGet();
			repository.setIntervalWakeUpInfo(devId, intervalWakeUpInfoBean, new SimpleSetCallback<Object>());
		}

		// With no cached bean no request is sent, the counter stays 0, and failure is reported
		// straight away.
		if (countSet.get() == 0) {
			view.dismissLoading();
			view.onFailed(null, null, FunSDK.TS("Save_Failed"));
		}
	}

	class SimpleSetCallback<T> implements IDRCallback<T> {

		@Override
		public void onSuccess(@Nullable T t) {
			// Only the last pending write, with no earlier failure, completes the save.
			if (countSet.decrementAndGet() == 0 && !setConfigError) {
				view.dismissLoading();
				view.onSaveSuccess();
			}
		}

		@Override
		public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
			// The flag makes sure only the first failure is shown.
			if (!setConfigError) {
				setConfigError = true;
				view.dismissLoading();
				view.onFailed(msg, ex, extraStr);
			}
		}
	}

	/**
	 * Subclasses handle the data and then call super.onSuccess to count the request down.
	 */
	abstract class SimpleGetCallback<T> implements IDRCallback<T> {

		@Override
		public void onSuccess(@Nullable T t) {
			if (countGet.decrementAndGet() == 0 && !getConfigError) {
				getConfigComplete = true;
				view.dismissLoading();
			}
		}

		@Override
		public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
			if (!getConfigError) {
				getConfigError = true;
				view.dismissLoading();
				view.onFailed(msg, ex, extraStr);
			}
		}
	}

}
