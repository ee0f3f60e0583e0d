/*
 * Presenter that sits between a device-list model keyed by serial number and a preload-review
 * model, and rejects empty serials before they reach either one. The constructor registers it with
 * the default EventBus and destroy unregisters it, so destroy must be called to stop it receiving
 * sleep events. A sleep event updates the stored state and ends any preload for that device.
 * Waking a device first takes it off the sleep queue, and the nested callback puts it back when
 * the wake finishes.
 */
package com.xm.device.idr.presenter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.lib.MsgContent;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.entity.WeakUp;
import com.xm.device.idr.model.IDRDevListModel;
import com.xm.device.idr.model.IDRModel;
import com.xm.device.idr.model.PreloadReviewModel;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IDRDevListPresenter {
    private IDRDevListModel mIDRDevListModel;
    private PreloadReviewModel mPreloadReviewModel;
    private WeakReference<Context> mContextWeakReference;

    public IDRDevListPresenter(Context context, String[] arr){
        mIDRDevListModel = new IDRDevListModel(arr);
        mPreloadReviewModel = new PreloadReviewModel();
        mContextWeakReference = new WeakReference<>(context);
        EventBus.getDefault().register(this);
    }

    public boolean preload(String sn){
       return TextUtils.isEmpty(sn) ? false : mPreloadReviewModel.preload(sn);
    }

    /**
     * The handle is read before the preload entry is destroyed, so a caller gets it only once per
     * preload. An empty serial returns 0.
     */
    public int getPreloadReviewHandle(String sn){
        if(TextUtils.isEmpty(sn)){
            return 0;
        }
        int handle = mPreloadReviewModel.getPreloadReviewHandle(sn);
        mPreloadReviewModel.destroyPreload(sn);
        return handle;
    }

    public void stopPreload(String sn){
        if(!TextUtils.isEmpty(sn)){
            mPreloadReviewModel.stopPreload(sn);
            mPreloadReviewModel.destroyPreload(sn);
        }
    }

    /**
     * The server state is applied only when the stored state is 10002 or 10004; every other stored
     * state stays as it is.
     */
    public void refreshFromServerState(String sn, int state){
        if(!TextUtils.isEmpty(sn)){
            int oldState = mIDRDevListModel.getIDRWeakState(sn);
            switch (oldState){
                case 10002:
                case 10004:
                    mIDRDevListModel.refreshState(sn, state);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Integer.MIN_VALUE marks an empty serial, so it can be told apart from states that come from
     * the model.
     */
    public int getIDRState(String sn){
        return TextUtils.isEmpty(sn)
                ? Integer.MIN_VALUE
                : mIDRDevListModel.getIDRWeakState(sn);
    }

    public void addIDR(String sn){
        if(!TextUtils.isEmpty(sn)){
            mIDRDevListModel.addDevice(sn);
        }
    }

    /**
     * Deleting also stops and destroys the device's preload, so no preload outlives its list
     * entry.
     */
    public void delIDR(String sn){
        if(!TextUtils.isEmpty(sn)) {
            mIDRDevListModel.delDevice(sn);
            stopPreload(sn);
        }
    }

    public boolean weakUp(String sn, CallBack callBack){
        if(TextUtils.isEmpty(sn) || callBack == null){
            return false;
        }

        // The context is held weakly; if it has been collected, the sleep-queue removal is skipped
        // but the wake still goes ahead.
        if(getContext() != null){
            IDRModel.removeFromSleepQueue(getContext(), sn);
        }
        return mIDRDevListModel.weakUp(sn, callBack);
    }

    public boolean cancelWeakUp(String sn){
        return TextUtils.isEmpty(sn)
                ? false
                : mIDRDevListModel.cancelWeakUp(sn);
    }

    public boolean getDevStateFromServer(String sn, CallBack callBack){
        return (TextUtils.isEmpty(sn) || callBack == null)
                ? false
                : mIDRDevListModel.getDevStateFromServer(sn, callBack);
    }

    public Context getContext(){
        return mContextWeakReference == null ? null : mContextWeakReference.get();
    }

    /**
     * The event's serial is not checked here; stopPreload ignores an empty one, while refreshState
     * receives it unchanged.
     */
    @Subscribe
    public void receiverIDRSleep(IDRStateResult idrStateResult){
        mIDRDevListModel.refreshState(idrStateResult.getSN(), idrStateResult.getState());
        stopPreload(idrStateResult.getSN());
    }

    /**
     * Each model is destroyed only if it is non-null, and the context reference is cleared before
     * the EventBus subscription is dropped.
     */
    public void destroy(){
        if(mIDRDevListModel != null){
            mIDRDevListModel.destroy();
        }
        if(mPreloadReviewModel != null){
            mPreloadReviewModel.onDestroy();
        }
        if(mContextWeakReference != null){
            mContextWeakReference.clear();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every callback path clears the weak context, so one instance serves a single wake request.
     */
    public static class WeakUpCallBack implements CallBack<WeakUp>{
        private WeakReference<Context> mContextWeakReference;

        public WeakUpCallBack(Context context){
            mContextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void onSuccess(WeakUp obj) {
            // Devices in the play set are never put back on the sleep queue; the reference is just
            // released.
            if(Define.playDevicesContains(obj.getSN())){
                mContextWeakReference.clear();
            }else if(mContextWeakReference != null && mContextWeakReference.get() != null){
                IDRModel.addToSleepQueue(mContextWeakReference.get(), obj.getSN());
                mContextWeakReference.clear();
            }
        }

        @Override
        public void onFail(int state) {
            mContextWeakReference.clear();
        }

        @Override
        public void onError(Message msg, MsgContent msgContent) {
            // msg.obj must be a WeakUp, otherwise this cast throws ClassCastException.
            if(Define.playDevicesContains(((WeakUp)msg.obj).getSN())){
                mContextWeakReference.clear();
            }else {
                if(msg.arg1 == -11301){
                    // on error -11301 the device is put back into the sleep queue
                    IDRModel.addToSleepQueue(mContextWeakReference.get(), ((WeakUp)msg.obj).getSN());
                }
                mContextWeakReference.clear();
            }
        }
    }
}
