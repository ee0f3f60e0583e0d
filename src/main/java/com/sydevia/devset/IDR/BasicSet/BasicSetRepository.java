/*
 * Sends device configuration and command requests through FunSDK and routes the asynchronous
 * replies back to the caller's callback. Each request method stores its callback in getListeners
 * or setListeners under the config or command name, then fires the SDK call. OnFunSDKResult later
 * picks the callback by the reply's message code and the name carried in ex.str. Because callbacks
 * are keyed only by name, a second request for the same name before the first reply replaces the
 * earlier callback. Channel titles use one name for both reading and writing, so the seq value is
 * what tells a read reply from a write reply.
 */
package com.sydevia.devset.IDR.BasicSet;

import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SystemManageShutDown;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.base.BaseActivity;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;

import java.util.List;

public class BasicSetRepository extends BaseRepository {

    /**
     * Key for the device-info change callback; its reply is matched by message code alone, with no
     * name check.
     */
    private static final String CHANGE_DEV_INFO = "SysChangeDevInfo";

    /**
     * Sequence numbers sent with channel-title commands and echoed back in ex.seq, so
     * OnFunSDKResult can tell a read reply (2) from a write reply (1) under the same name.
     */
    private static final int SET_SEQ = 1;
    private static final int GET_SEQ = 2;

    public <T> void getVideoWidget(String devId,int chn,IDRCallback<T> callback){
        getListeners.put("AVEnc.VideoWidget",callback);
        FunSDK.DevGetConfigByJson(userId, devId, "AVEnc.VideoWidget", 1024,chn, 5000, 0);
    }

    public <T> void setVideoWidget(String devId,int chn,VideoWidgetBean mVideoWidgetBean,IDRCallback<T> callback){
        setListeners.put("AVEnc.VideoWidget",callback);
        // The payload is built under the channel-qualified name from BaseActivity.getFullName,
        // while the listener key and the reply match use the bare name.
        FunSDK.DevSetConfigByJson(userId, devId, "AVEnc.VideoWidget",
                handleConfigData.getSendData(BaseActivity.getFullName("AVEnc.VideoWidget",chn), mVideoWidgetBean), chn, 5000, 0);
    }

    public <T> void getChannelTitle(String devId,IDRCallback<T> callback){
        getListeners.put("ChannelTitle",callback);
        FunSDK.DevCmdGeneral(userId, devId, 1048, "ChannelTitle", -1, 5000, null,-1, GET_SEQ);
    }

    public <T> void setChannelTitle(String devId,List<String> mChannelTitleInfo, IDRCallback<T> callback){
        setListeners.put("ChannelTitle",callback);
        FunSDK.DevCmdGeneral(userId, devId, 1048, "ChannelTitle", -1, 5000,
                handleConfigData.getSendData("ChannelTitle",mChannelTitleInfo).getBytes(),-1, SET_SEQ);
    }

    public <T> void setTitleDot(String devId, SDK_TitleDot mTitleDot, IDRCallback<T> callback){
        setListeners.put("TitleDot",callback);
        // Sent with seq 0, so its reply is matched by name only; the struct goes out as the byte
        // array from G.ObjToBytes.
        FunSDK.DevCmdGeneral(userId, devId, 1050, "TitleDot", 1024, 5000, G.ObjToBytes(mTitleDot), -1, 0);
    }

    public <T> void changeDevInfo(SDBDeviceInfo devInfo, IDRCallback<T> callback){
        setListeners.put(CHANGE_DEV_INFO,callback);
        // No device id or config name is passed, which is why the 5005 reply below is not filtered
        // by ex.str.
        FunSDK.SysChangeDevInfo(userId ,G.ObjToBytes(devInfo),"", "", 0);
    }

    public <T> void getManageShutDown(String devId,int chn,IDRCallback<T> callback){
        getListeners.put("System.ManageShutDown",callback);
        FunSDK.DevGetConfigByJson(userId, devId, "System.ManageShutDown", 1024,chn, 5000, 0);
    }

    public <T> void setManageShutDown(String devId, int chn, SystemManageShutDown manageShutDown, IDRCallback<T> callback){
        setListeners.put("System.ManageShutDown",callback);
        FunSDK.DevSetConfigByJson(userId, devId, "System.ManageShutDown",
                handleConfigData.getSendData(BaseActivity.getFullName("System.ManageShutDown",chn), manageShutDown), chn, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch(msg.what) {
            // get json config
            case 5128:
                if ("AVEnc.VideoWidget".equals(ex.str)){
                    IDRCallback callback = getListeners.get("AVEnc.VideoWidget");
                    commonResultHandle(callback, msg, ex, VideoWidgetBean.class);
                }
                if ("System.ManageShutDown".equals(ex.str)){
                    IDRCallback callback = getListeners.get("System.ManageShutDown");
                    commonResultHandle(callback, msg, ex, SystemManageShutDown.class);
                }
                break;
            // set json config
            case 5129:
                if ("AVEnc.VideoWidget".equals(ex.str)){
                    simpleResultHandle(setListeners.get("AVEnc.VideoWidget"), msg, ex);
                }
                if ("System.ManageShutDown".equals(ex.str)){
                    simpleResultHandle(setListeners.get("System.ManageShutDown"), msg, ex);
                }
                break;
            // general device command
            case 5131:
                if ("ChannelTitle".equals(ex.str)){
                    // A ChannelTitle reply whose seq is neither value is ignored here.
                    if (ex.seq == GET_SEQ){
                        IDRCallback callback = getListeners.get("ChannelTitle");
                        commonResultHandle(callback, msg, ex, String.class);
                    }else if (ex.seq ==  SET_SEQ){
                        simpleResultHandle(setListeners.get("ChannelTitle"), msg, ex);
                    }
                }
                if ("TitleDot".equals(ex.str)){
                    simpleResultHandle(setListeners.get("TitleDot"), msg, ex);
                }
                break;
            // change device info
            case 5005:
                simpleResultHandle(setListeners.get(CHANGE_DEV_INFO), msg, ex);
                break;
        }
        // Every reply, handled here or not, is also passed on to the base class.
        return super.OnFunSDKResult(msg, ex);
    }
}
