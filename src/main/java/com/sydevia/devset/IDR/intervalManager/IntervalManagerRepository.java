/*
 * Reads and writes the Consumer.IntervalWakeUp JSON config through FunSDK and routes each result
 * to the callback registered under that name. One callback per direction is held, so a new request
 * replaces the pending one's listener.
 */
package com.sydevia.devset.IDR.intervalManager;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.IntervalWakeUpInfoBean;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;

public class IntervalManagerRepository extends BaseRepository {

	public void getIntervalWakeUpInfo(String devId, IDRCallback<IntervalWakeUpInfoBean> callback) {
		// The callback is stored before the request so the result handler can find it.
		getListeners.put("Consumer.IntervalWakeUp", callback);
		FunSDK.DevGetConfigByJson(userId, devId, "Consumer.IntervalWakeUp", 1024, -1, 5000, 0);
	}

	public <T> void setIntervalWakeUpInfo(String devId, IntervalWakeUpInfoBean intervalWakeUpInfoBean, IDRCallback<T> callback) {
		setListeners.put("Consumer.IntervalWakeUp", callback);
		FunSDK.DevSetConfigByJson(userId, devId, "Consumer.IntervalWakeUp",
				handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.IntervalWakeUp", -1), intervalWakeUpInfoBean), -1, 5000, 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
			case 5128: // get json config result
				// Get results are decoded into IntervalWakeUpInfoBean; results for other names go
				// only to the base class.
				if ("Consumer.IntervalWakeUp".equals(ex.str)) {
					commonResultHandle(getListeners.get(ex.str), msg, ex, IntervalWakeUpInfoBean.class);
				}
				break;
			case 5129: // set json config result
				switch (ex.str) {
					case "Consumer.IntervalWakeUp":
						simpleResultHandle(setListeners.get(ex.str), msg, ex);
						break;
				}
				break;
		}
		return super.OnFunSDKResult(msg, ex);
	}

}
