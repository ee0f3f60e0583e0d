/*
 * Wraps the FunSDK and MpsClient calls behind the contacts screen: reading the device's user list,
 * setting its master account, and linking or unlinking the device for alarm push. Each request
 * stores its callback under a fixed key, and OnFunSDKResult hands the reply to it by message code.
 * The push flag is kept in settings under "device_push_" plus the serial number; closeAlarm writes
 * it false before it unlinks, and modifyPushFlag writes it as given.
 */
package com.sydevia.devset.IDR.Contacts;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;

import java.util.List;

public class ContactsRepository extends BaseRepository {
    private static final String LINK_DEV_KEY = "LinkDev";
    private static final String UNLINK_DEV_KEY = "UnlinkDev";
    private static final String SET_MASTER_ACCOUNT = "SysSetDevMasterAccount";
    private static final String GET_USER_INFO = "SysGetDevUserInfo";

    public boolean isMasterAccount(String devId){
        // Any SDK result other than 1 counts as not master.
        return FunSDK.SysDevIsMasterAccount(devId) ==1;
    }

    public String getDevComment(String devId) {
        return FunSDK.SysGetDevComment(devId);
    }

    public void getDevUserInfo(String devId,IDRCallback<List<UserInfo>> callback){
        getListeners.put(GET_USER_INFO,callback);
        FunSDK.SysGetDevUserInfo(userId, devId, 0);
    }

    public <T> void setMasterAccount(String devId,UserInfo info,IDRCallback<T> callback){
        setListeners.put(SET_MASTER_ACCOUNT,callback);
        FunSDK.SysSetDevMasterAccount(userId, devId, info.userId,0);
    }

    public <T> void closeAlarm(Context context,String sn, IDRCallback<T> callback){
        setListeners.put(UNLINK_DEV_KEY,callback);
        // The flag is cleared before the unlink request, so it stays false even if the unlink
        // fails.
        SPUtil.getInstance(context).setSettingParam("device_push_"+sn,false);
        MpsClient.UnlinkDev(userId,sn,0);
    }

    public <T> void openAlarm(Context context, final String sn, IDRCallback callback){
        setListeners.put(LINK_DEV_KEY,callback);
        // The device name comes from the stored device info for this serial number, the other
        // strings are sent empty, and no push flag is written here.
        MpsClient.LinkDevEx(userId,sn,
                "","",
                G.ToString(DataCenter.Instance().GetDBDeviceInfo(sn).st_1_Devname),
                "",0);
    }

    public void modifyPushFlag(Context context,String sn, boolean flag){
        SPUtil.getInstance(context).setSettingParam("device_push_"+sn,flag);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Every reply is logged with its code, name, result and payload before it is routed.
        Log.d("ccy", "更改联系人，msg.what = " + msg.what+";ex.str = "+ex.str+";msg.arg1 = "+msg.arg1+";ex.pdata = "+(ex.pData == null? "null" :G.ToString(ex.pData)));
        switch (msg.what){
            // device user list
            case 5068:
                // A negative result fails the user-list request and returns 0 without passing the
                // reply to the base class.
                if (msg.arg1  < 0){
                    defFailed(getListeners.get(GET_USER_INFO),msg, ex,null);
                    return 0;
                }
                try {
                    JSONObject json = JSON.parseObject(ex.str);
                    JSONArray array = json.getJSONArray("data");
                    // Without a data array the callback gets null, which the presenter turns into
                    // an empty list; an empty array still serializes to [] and so parses to an
                    // empty list.
                    if (array != null && !TextUtils.isEmpty(array.toJSONString())){
                        List<UserInfo> data = JSON.parseArray(array.toJSONString(), UserInfo.class);
                        defSuccess(getListeners.get(GET_USER_INFO),data);
                    }else{
                        defSuccess(getListeners.get(GET_USER_INFO),null);
                    }
                }catch (Exception e){
                    // Any exception while parsing ends as a failure carrying only the localized
                    // text, with no message or content.
                    defFailed(getListeners.get(GET_USER_INFO),null,null,FunSDK.TS("get_config_f"));
                }
                break;
            // set master account
            case 5069:
                simpleResultHandle(setListeners.get(SET_MASTER_ACCOUNT),msg, ex);
                break;
            // link device for alarm push
            case 6000:
                simpleResultHandle(setListeners.get(LINK_DEV_KEY), msg, ex);
                break;
            // unlink device from alarm push
            case 6001:
                simpleResultHandle(setListeners.get(UNLINK_DEV_KEY), msg, ex);
                break;
        }
        return super.OnFunSDKResult(msg, ex);
    }
}
