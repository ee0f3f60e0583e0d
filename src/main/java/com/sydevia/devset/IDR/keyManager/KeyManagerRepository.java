/*
 * Wraps the SDK's JSON get and set calls for the Consumer.KeySwitchManager config. Each request
 * stores its callback under the config name in the base class's get or set listener map.
 * OnFunSDKResult then routes the matching SDK result message back to that callback.
 */
package com.sydevia.devset.IDR.keyManager;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.KeySwitchManagerBean;
import com.lib.sdk.bean.StringUtils;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;

public class KeyManagerRepository extends BaseRepository {

    private static final String LONG_PRESS_STATE = "Consumer.KeySwitchManager";

    public <T> void getLongPressState(String devId, IDRCallback<T> callback){
        // There is one callback per config name, so a second read issued before the first answers
        // replaces the earlier callback.
        getListeners.put(LONG_PRESS_STATE,callback);
        FunSDK.DevGetConfigByJson(userId,devId,LONG_PRESS_STATE,1024,-1,5000,0);
    }

    public <T>void setLongPressState(String devId, int chn,KeySwitchManagerBean keySwitchManagerBean,IDRCallback<T> callback){
        setListeners.put(LONG_PRESS_STATE, callback);
        // The request is sent only when a bean is given, but the callback is registered either
        // way.
        if(null != keySwitchManagerBean){
            FunSDK.DevSetConfigByJson(userId,devId,LONG_PRESS_STATE, HandleConfigData.getSendData(LONG_PRESS_STATE,"0x00000008",keySwitchManagerBean),chn,5000,0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        
        switch (msg.what) {
            // get JSON config result
            case 5128:
                // Results whose name differs belong to other configs and are skipped here; every
                // message still reaches the base class handler.
                if(StringUtils.contrast(ex.str, LONG_PRESS_STATE)){
                    // KeySwitchManagerBean.class is passed as the type the get result is handled
                    // as.
                    commonResultHandle(getListeners.get(LONG_PRESS_STATE), msg, ex, KeySwitchManagerBean.class);
                }
                break;
            // set JSON config result
            case 5129:
                if(StringUtils.contrast(ex.str, LONG_PRESS_STATE)){
                    simpleResultHandle(setListeners.get(LONG_PRESS_STATE), msg, ex);
                }
                break;
            default:
                break;
        }
        
        return super.OnFunSDKResult(msg, ex);
    }
}
