/*
 * Wraps the MPS push client for device alarms and keeps a local table linking devices to push
 * info. The constructor registers with FunSDK, and the resulting userId is passed on each
 * MpsClient call. SDK results for init, link, unlink and alarm parsing therefore arrive in
 * OnFunSDKResult, which forwards them to the listener given at construction.
 */
package com.sydevia.manager;

import android.content.Context;
import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.xm.device.idr.entity.AlarmPushLinkInfo;
import com.xm.device.idr.entity.AlarmPushLinkInfoDao;
import com.sydevia.db.AlarmPushDataBase;

import java.util.List;

public class XMPushManager implements IFunSDKResult{

    private IFunSDKResult xmAlarmResultListener;
    private Context context;
    private int userId;
    private int pushType;
    private String tokenId;
    public XMPushManager(Context context,IFunSDKResult xmAlarmResultListener){
        this.xmAlarmResultListener=xmAlarmResultListener;
        this.context=context;
        userId=FunSDK.RegUser(this);
    }

    public void initFunSDKPush(SMCInitInfo smcInitInfo,int pushType){
        this.pushType=pushType;
        // The token is kept as a string, while the whole init structure is serialized to bytes for
        // MpsClient.Init.
        tokenId=G.ToString(smcInitInfo.st_2_token);
        MpsClient.Init(userId,G.ObjToBytes(smcInitInfo),pushType);
    }

    /**
     * 调用该函数上报设备链接关系给服务器
     *
     * @param deviceSN:设备序列号
     * @param devName 设备名称
     * @param seq                函数状态返回 seq，交易ID
     */
    public void linkAlarm(String deviceSN, String devName,int seq){
        // Only serial number, name and seq carry values; the other text arguments are passed as
        // empty strings.
        MpsClient.LinkDevEx(userId,deviceSN,"","",devName,"",seq);
    }

    public void unLinkAlarm(String deviceSN,  int seq){
        MpsClient.UnlinkDev(userId,deviceSN,seq);
    }

    /**
     * 接收到服务器的设备推送消息传递给MPS SDK进行解析，MPS将解析的具体信息回调给应用做处理
     * @param msg:推送数据
     * @param seq 交易ID
     */
    public void recvAlarmJsonData(String msg,int seq){
        MpsClient.OnRecvAlarmJsonData(userId,msg,seq);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent){
        // Every message is forwarded unfiltered; with no listener, results are dropped.
        if(xmAlarmResultListener!=null){
            xmAlarmResultListener.OnFunSDKResult(msg,msgContent);
        }
    return 0;
    }

    //获取到设备和推送信息的库
    public static List<AlarmPushLinkInfo> getPushLinkInfo(Context context,String devId){
        AlarmPushLinkInfoDao alarmPushLinkInfoDao= AlarmPushDataBase.getDaoSession(context).getAlarmPushLinkInfoDao();
        return alarmPushLinkInfoDao.queryRaw("where DEV_SN=?",devId);
    }

    public static void savePushLinkInfo(Context context,AlarmPushLinkInfo alarmPushLinkInfo){
        // The insert runs on a new thread, so this returns before the row is written, and an
        // immediate getPushLinkInfo may not see it yet; a null entry is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AlarmPushLinkInfoDao alarmPushLinkInfoDao= AlarmPushDataBase.getDaoSession(context).getAlarmPushLinkInfoDao();
                if(alarmPushLinkInfo!=null){
                    alarmPushLinkInfoDao.insertInTx(alarmPushLinkInfo);

                }
            }
        }).start();

    }

}
