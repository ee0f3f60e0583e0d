/*
 * Coordinates reading and writing the device's key-switch config between the view and
 * KeyManagerRepository. getConfig caches the fetched KeySwitchManagerBean and turns its short- and
 * long-press fields into the booleans the view shows. saveConfig copies the view's booleans back
 * into that cached bean and sends it. Three flags tie the two together: a save is refused unless a
 * read has completed with no later error. IDR devices are woken up first and saved only if the
 * wake-up succeeds.
 */
package com.sydevia.devset.IDR.keyManager;

import android.os.Message;
import android.support.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.KeySwitchManagerBean;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;

public class KeyManagerPersenter implements KeyManagerContract.Presenter {

    private KeyManagerRepository repository;
    private KeyManagerContract.View view;
    /**
     * Bean from the last successful read. realSaveConfig edits this same object in place and sends
     * it, so fields the screen does not show keep the values the device reported.
     */
    private KeySwitchManagerBean keySwitchManagerBean;
    /**
     * Set by a failed read, a null read result or a failed write; while it is true, saveConfig
     * refuses to send.
     */
    private boolean getConfigError = false;
    private boolean setConfigError = false;
    /**
     * Becomes true only after a read returns a non-null bean, and is reset at the start of every
     * getConfig.
     */
    private boolean getConfigComplete = false;


    public KeyManagerPersenter(KeyManagerContract.View view) {
        this.view = view;
        this.repository = new KeyManagerRepository();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void getConfig(String devId, int chn) {
        // Both flags are cleared before the request, so a save attempted while this read is
        // pending fails the getConfigComplete check.
        view.showLoading(true,null);
        getConfigError = false;
        getConfigComplete = false;
        repository.getLongPressState(devId, new IDRCallback<KeySwitchManagerBean>(){
            @Override
            public void onSuccess(@Nullable KeySwitchManagerBean keySwitchManagerBean) {
                // A null bean is treated as a failed read: loading is dismissed and a failure is reported.
                if(null != keySwitchManagerBean){
                    KeyManagerPersenter.this.keySwitchManagerBean = keySwitchManagerBean;
                    getConfigError = false;
                    getConfigComplete = true;
                    // Array slots follow the view's row order: for short press, hint tone, record,
                    // snapshot and message push; for long press the same, but with AP in slot 3.
                    view.onUpdatePressState(keySwitchManagerBean.getShortPress().isEnable(),new boolean[]{
                            keySwitchManagerBean.getShortPress().isHintTone(),
                            keySwitchManagerBean.getShortPress().isRecordEnable(),
                            keySwitchManagerBean.getShortPress().isSnapEnable(),
                            keySwitchManagerBean.getShortPress().isMessagePushEnable(),
                    },keySwitchManagerBean.getLongPress().isEnable(),new boolean[]{
                            keySwitchManagerBean.getLongPress().isHintTone(),
                            keySwitchManagerBean.getLongPress().isRecordEnable(),
                            keySwitchManagerBean.getLongPress().isSnapEnable(),
                            keySwitchManagerBean.getLongPress().isApEnable(),
                    });
                    view.dismissLoading();
                }else{
                    getConfigError = true;
                    view.dismissLoading();
                    view.onFailed(null, null, FunSDK.TS("get_config_f"));
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, extraStr);
            }
        });
    }

    /**
     * @param isShortPressOpen 短按开关
     * @param shortPressTypes 短按类型: 提示音, 录像, 抓图, 消息推送
     * @param isLongPressOpen 长按开关
     * @param longPressTypes 长按类型: 提示音, 录像, 抓图, AP配置
     */
    @Override
    public void saveConfig(String devId, int chn, boolean isShortPressOpen, boolean[] shortPressTypes, boolean isLongPressOpen, boolean[] longPressTypes) {
        // Worked case: the read succeeds (complete true, error false), then the first save fails
        // (error true). A second save then reports Save_Failed without contacting the device until
        // getConfig runs again.
        if(getConfigError || !getConfigComplete){
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        // The loading dialog stays up across both the wake-up and the write. It is dismissed by
        // the wake-up failure or by the write's result callbacks.
        view.showLoading(true,FunSDK.TS("Saving"));
        // Only devices whose type Define.isIDR accepts are woken before writing; all others go
        // straight to realSaveConfig.
        if(Define.isIDR(DataCenter.Instance().getDeviceType(devId))){
            repository.idrWakeUp(devId,new IDRCallback<Object>(){
                @Override
                public void onSuccess(@Nullable Object o) {
                    realSaveConfig(devId, chn, isShortPressOpen, shortPressTypes, isLongPressOpen, longPressTypes);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                    view.dismissLoading();
                    view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        }else{
            realSaveConfig(devId, chn, isShortPressOpen, shortPressTypes, isLongPressOpen, longPressTypes);
        }
    }

    private void realSaveConfig(String devId,int chn,boolean isShortPressOpen,boolean[] shortPressTypes,boolean isLongPressOpen,boolean[] longPressTypes){
        if(null == keySwitchManagerBean){
            setConfigError = true;
            return;
        }else{
            setConfigError = false;
        }
        // Short-press slots 0 to 3 map to hint tone, record, snapshot and message push; long-press
        // slot 3 maps to AP instead of message push.
        keySwitchManagerBean.getShortPress().setEnable(isShortPressOpen);
        keySwitchManagerBean.getShortPress().setHintTone(shortPressTypes[0]);
        keySwitchManagerBean.getShortPress().setRecordEnable(shortPressTypes[1]);
        keySwitchManagerBean.getShortPress().setSnapEnable(shortPressTypes[2]);
        keySwitchManagerBean.getShortPress().setMessagePushEnable(shortPressTypes[3]);

        keySwitchManagerBean.getLongPress().setEnable(isLongPressOpen);
        keySwitchManagerBean.getLongPress().setHintTone(longPressTypes[0]);
        keySwitchManagerBean.getLongPress().setRecordEnable(longPressTypes[1]);
        keySwitchManagerBean.getLongPress().setSnapEnable(longPressTypes[2]);
        keySwitchManagerBean.getLongPress().setApEnable(longPressTypes[3]);

        // Both callbacks act only when setConfigError is false, which means this call found a
        // cached bean.
        repository.setLongPressState(devId, chn, keySwitchManagerBean, new IDRCallback<Object>(){
            @Override
            public void onSuccess(@Nullable Object o) {
                if(!setConfigError){
                    // A successful write keeps the screen saveable; the view then closes itself in
                    // onSaveSuccess.
                    getConfigComplete = true;
                    view.dismissLoading();
                    view.onSaveSuccess();
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                if(!setConfigError){
                    // A failed write blocks further saves until the next successful read.
                    getConfigError = true;
                    view.dismissLoading();
                    view.onFailed(msg, ex, extraStr);
                }
            }
        });
    }


}
