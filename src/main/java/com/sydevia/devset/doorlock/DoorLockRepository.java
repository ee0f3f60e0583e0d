/*
 * Sends door-lock requests for a device through FunSDK and hands each reply back to the callback
 * that asked for it. Every public request goes through add, which files a Request under a fresh
 * seq. The request then goes out either as a config read (isDoorLockAdded) or as a general device
 * command built by send. OnFunSDKResult takes replies of message 5131 that carry the lock
 * command's name and of 5128 that carry the paired-lock config, finds the Request by its seq,
 * parses the reply according to its command and calls the callback. Lock ids that a device reports
 * are kept in mLockIds and fill in any later request that names no lock.
 */
package com.sydevia.devset.doorlock;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.lib.sdk.bean.doorlock.MessagePushAuthBean;
import com.lib.sdk.bean.doorlock.MessageStatisticsBean;
import com.lib.sdk.bean.doorlock.OPDoorLockProCmd;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Door-lock data of a device that carries a lock. The lock is reached through the device with the
 * command OPDoorLockProCmd (0x7FE, 5131): "GetAllDevList" (the locks, List of DoorLockBean),
 * "GetDoorLockAuthManage" / "SetDoorLockAuthManage" (the lock users), "SetTempPasswd",
 * "SetMessagePushAuth", "SetMessageStatistics", "RemoteUnlock" (Arg1 lock id, Arg2 password; the
 * answer is the reply's Ret: 100 unlocked, 116 no such lock, 103 refused). Whether a lock is paired
 * is the config "Consumer.IsDoorLockAdded". One shared instance; each request answers its own
 * callback (matched by seq).
 */
public class DoorLockRepository extends BaseRepository {
    private static final String IS_DOOR_LOCK_ADDED = "Consumer.IsDoorLockAdded";

    private static DoorLockRepository sInstance;

    /**
     * Pending requests, keyed by the seq handed to FunSDK. An entry leaves when its reply arrives
     * or when its caller's onDestroy drops it.
     */
    private final Map<Integer, Request> mRequests = new HashMap<>();
    // device -> its lock id, as the device last reported it
    private final Map<String, String> mLockIds = new HashMap<>();
    /**
     * Last seq handed out; add steps it through 1..0x7fff and back to 1, so 0 is never used.
     */
    private int mSeq = 0;

    /**
     * What a pending seq was for: the command name picks the parsing in OnFunSDKResult, and devId
     * is where a reported lock id is remembered.
     */
    private static class Request {
        String cmd;
        String devId;
        IDRCallback callback;

        Request(String cmd, String devId, IDRCallback callback) {
            this.cmd = cmd;
            this.devId = devId;
            this.callback = callback;
        }
    }

    public static synchronized DoorLockRepository getInstance() {
        if (sInstance == null) {
            sInstance = new DoorLockRepository();
        }
        return sInstance;
    }

    private DoorLockRepository() {
    }

    public void isDoorLockAdded(String devId, IDRCallback<DoorLockAdded> callback) {
        int seq = add(IS_DOOR_LOCK_ADDED, devId, callback);
        // The seq travels with the request and comes back in the reply's MsgContent, which is how
        // OnFunSDKResult finds this callback.
        FunSDK.DevGetConfigByJson(userId, devId, IS_DOOR_LOCK_ADDED, 8 * 1024, -1, 5000, seq);
    }

    public void getDoorLockInfo(String devId, IDRCallback<List<DoorLockBean>> callback) {
        OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "GetAllDevList";
        send(devId, cmd, callback);
    }

    public void getDoorLockAuthManager(String devId, IDRCallback<List<DoorLockAuthManageBean>> callback) {
        OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "GetDoorLockAuthManage";
        // No lock is named here, so the request uses the device's remembered lock, or "" when none
        // has been reported yet.
        cmd.Arg1 = lockId(devId, null);
        send(devId, cmd, callback);
    }

    public void setDoorlockAuthManage(String devId, List<DoorLockAuthManageBean> beans, IDRCallback<Object> callback) {
        OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "SetDoorLockAuthManage";
        // The first user's DoorLockID names the lock; a null or empty list falls back to the
        // remembered lock.
        cmd.Arg1 = lockId(devId, beans == null || beans.isEmpty() ? null : beans.get(0).DoorLockID);
        cmd.DoorLockAuthManage = beans;
        send(devId, cmd, callback);
    }

    public void setTempPassword(String devId, String doorLockId, List<DoorLockBean.TempPasswdBean> tempPasswds,
                                IDRCallback<Object> callback) {
        OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "SetTempPasswd";
        cmd.Arg1 = lockId(devId, doorLockId);
        cmd.TempPasswd = tempPasswds;
        send(devId, cmd, callback);
    }

    /**
     * doorLockId "" uses the lock the bean names.
     */
    public void setMsgPushAuth(String devId, String doorLockId, MessagePushAuthBean bean, IDRCallback<Object> callback) {
        OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "SetMessagePushAuth";
        cmd.Arg1 = lockId(devId, TextUtils.isEmpty(doorLockId) && bean != null ? bean.getDoorLockID() : doorLockId);
        cmd.MessagePushAuth = bean;
        send(devId, cmd, callback);
    }

    public void setMsgStatisticsEnable(String devId, Boolean enable, IDRCallback<Object> callback) {
        MessageStatisticsBean bean = new MessageStatisticsBean();
        bean.setDoorLockId(lockId(devId, null));
        // A null enable is sent as disabled.
        bean.setEnable(enable != null && enable);
        OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "SetMessageStatistics";
        cmd.Arg1 = bean.getDoorLockId();
        cmd.MessageStatistics = bean;
        send(devId, cmd, callback);
    }

    /**
     * onSuccess gets the lock's answer (the reply's Ret).
     */
    public void remoteUnlock(String devId, String doorLockId, String password, IDRCallback<Integer> callback) {
        OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "RemoteUnlock";
        cmd.Arg1 = lockId(devId, doorLockId);
        cmd.Arg2 = password;
        send(devId, cmd, callback);
    }

    /**
     * The caller (a screen or presenter that goes away) drops the callbacks it handed in, so it is
     * not called back; the other screens' requests still get their answers. The shared instance
     * stays registered for the next screen.
     */
    @Override
    public void onDestroy() {
        // The callbacks are classes nested in the caller.
        String owner = new Throwable().getStackTrace()[1].getClassName() + "$";
        // Entries are removed under the same lock that add and the reply lookup take. A reply
        // whose request was dropped finds no entry and is ignored.
        synchronized (this) {
            Iterator<Request> it = mRequests.values().iterator();
            while (it.hasNext()) {
                if (ownedBy(it.next().callback, owner)) {
                    it.remove();
                }
            }
        }
        // The base class's get and set listener maps are cleared of the caller's callbacks in the
        // same way.
        for (Map<String, IDRCallback> listeners : Arrays.asList(getListeners, setListeners)) {
            Iterator<IDRCallback> it = listeners.values().iterator();
            while (it.hasNext()) {
                if (ownedBy(it.next(), owner)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * A callback belongs to the caller when its class name starts with owner, which is the
     * caller's class name plus "$", as the names of classes nested in it do. For a caller
     * a.LockActivity, a.LockActivity$1 matches and a.LockActivityHelper does not; a null callback
     * never matches.
     */
    private static boolean ownedBy(IDRCallback callback, String owner) {
        return callback != null && callback.getClass().getName().startsWith(owner);
    }

    /** The given id, else the id the device last reported, else "" (every lock of the device). */
    private synchronized String lockId(String devId, String doorLockId) {
        // For example, with "L1" remembered for device "A": lockId("A", "L2") gives "L2",
        // lockId("A", null) gives "L1", and an unknown device gives "".
        if (!TextUtils.isEmpty(doorLockId)) {
            return doorLockId;
        }
        String known = mLockIds.get(devId);
        return known == null ? "" : known;
    }

    private synchronized int add(String cmd, String devId, IDRCallback callback) {
        // After 0x7fff (32767) the next seq is 1.
        mSeq = mSeq >= 0x7fff ? 1 : mSeq + 1;
        mRequests.put(mSeq, new Request(cmd, devId, callback));
        return mSeq;
    }

    private void send(String devId, OPDoorLockProCmd cmd, IDRCallback callback) {
        int seq = add(cmd.Cmd, devId, callback);
        // The command is wrapped under OPDoorLockProCmd.JSON_NAME, the name OnFunSDKResult checks
        // in ex.str before it takes the reply.
        String sendData = HandleConfigData.getSendData(OPDoorLockProCmd.JSON_NAME, "0x01", cmd);
        FunSDK.DevCmdGeneral(userId, devId, OPDoorLockProCmd.JSON_ID, OPDoorLockProCmd.JSON_NAME, 0, 5000,
                sendData.getBytes(), -1, seq);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Only door-lock command replies and reads of the paired-lock config are handled here;
        // everything else, including other configs on 5128, goes to the base class.
        boolean mine = (msg.what == 5131 && OPDoorLockProCmd.JSON_NAME.equals(ex.str))
                || (msg.what == 5128 && IS_DOOR_LOCK_ADDED.equals(ex.str));
        if (!mine) {
            return super.OnFunSDKResult(msg, ex);
        }
        Request request;
        synchronized (this) {
            // The entry is removed before it is handled, so each reply is delivered at most once.
            request = mRequests.remove(ex.seq);
        }
        // No entry means the request's owner was dropped through onDestroy or the seq is not one
        // this repository handed out.
        if (request == null) {
            return 0;
        }
        // A negative arg1 is the SDK's failure code; defFailed gets the message and content to
        // report it.
        if (msg.arg1 < 0) {
            defFailed(request.callback, msg, ex, null);
            return 0;
        }
        switch (request.cmd) {
            case IS_DOOR_LOCK_ADDED:
                if (handleData(request, msg, ex, DoorLockAdded.class)) {
                    DoorLockAdded added = (DoorLockAdded) handleConfigData.getObj();
                    // Only a paired lock with at least one id is remembered, and its first id
                    // becomes the device's default lock.
                    if (added.ADD && added.DoorLockID != null && !added.DoorLockID.isEmpty()) {
                        rememberLock(request.devId, added.DoorLockID.get(0));
                    }
                    defSuccess(request.callback, added);
                }
                break;
            case "GetAllDevList":
                if (handleData(request, msg, ex, DoorLockBean.class)) {
                    List<DoorLockBean> locks = (List<DoorLockBean>) handleConfigData.getObj();
                    // The first entry whose DevType is not 0 becomes the device's default lock;
                    // later locks in the list are not remembered.
                    for (DoorLockBean lock : locks) {
                        // 0 is the remote unit of the device, not a lock
                        if (lock.DevType != 0) {
                            rememberLock(request.devId, lock.DoorLockID);
                            break;
                        }
                    }
                    defSuccess(request.callback, locks);
                }
                break;
            case "GetDoorLockAuthManage":
                if (handleData(request, msg, ex, DoorLockAuthManageBean.class)) {
                    defSuccess(request.callback, handleConfigData.getObj());
                }
                break;
            case "RemoteUnlock":
                // A reply with no body or no "Ret" key reports RET_OK.
                int ret = HandleConfigData.RET_OK;
                if (ex.pData != null) {
                    JSONObject reply = JSON.parseObject(G.ToString(ex.pData));
                    if (reply != null && reply.containsKey("Ret")) {
                        ret = reply.getIntValue("Ret");
                    }
                }
                defSuccess(request.callback, ret);
                break;
            default:
                // Set commands report success with null once arg1 is not negative; their reply
                // body is not read.
                defSuccess(request.callback, null);
                break;
        }
        return 0;
    }

    /**
     * Parses the reply into handleConfigData; reports the failure itself and returns false when it
     * cannot. A list reply becomes a List of cls.
     */
    private boolean handleData(Request request, Message msg, MsgContent ex, Class<?> cls) {
        // A reply without a body fails with the translated "get_config_f"; one that does not parse
        // fails with "Analyze_Config_Failed".
        if (ex.pData == null) {
            defFailed(request.callback, null, null, FunSDK.TS("get_config_f"));
            return false;
        }
        if (!handleConfigData.getDataObj(G.ToString(ex.pData), cls)) {
            defFailed(request.callback, null, null, FunSDK.TS("Analyze_Config_Failed"));
            return false;
        }
        return true;
    }

    /**
     * Empty ids are skipped, so an id remembered earlier stays in place.
     */
    private synchronized void rememberLock(String devId, String lockId) {
        if (!TextUtils.isEmpty(lockId)) {
            mLockIds.put(devId, lockId);
        }
    }
}
