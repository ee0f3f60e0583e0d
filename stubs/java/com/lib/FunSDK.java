// Stand-in for the vendor's native device SDK com.lib.FunSDK: the app's only way to its account server, its
// cameras, bells and locks, and its video players. The servers and devices are the in-process world of
// com.lib.sim; requests answer later on the main looper through the listener of the handle given
// (IFunSDKResult.OnFunSDKResult) with msg.what = reply id, msg.arg1 = result (< 0: an EFUN_ERROR code).
package com.lib;

import android.content.res.AssetManager;

import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sim.Cloud;
import com.lib.sim.Device;
import com.lib.sim.DeviceHost;
import com.lib.sim.MediaFiles;
import com.lib.sim.MediaHost;
import com.lib.sim.Sim;
import com.lib.sim.Texts;
import com.lib.sdk.struct.Strings;

import java.util.Calendar;

public final class FunSDK {

    private FunSDK() {
    }

    // ---- listeners ----

    /** A handle (> 0) whose replies go to listener. */
    public static int RegUser(IFunSDKResult listener) {
        return Sim.register(listener);
    }

    /** Replies for the handle are dropped from now on. */
    public static void UnRegUser(int hUser) {
        Sim.unregister(hUser);
    }

    /** hUser when it is a live handle, else a new handle bound to listener. */
    public static int GetId(int hUser, IFunSDKResult listener) {
        return Sim.getId(hUser, listener);
    }

    // ---- texts ----

    public static int InitLanguage(AssetManager assets, String file) {
        return Texts.load(assets, file);
    }

    public static String TS(String key) {
        return Texts.get(key);
    }

    // ---- SDK set-up and attributes ----

    /** Starts the network part of the SDK (nothing to do in-process). */
    public static int MyInitNetSDK() {
        return 0;
    }

    /** Records the account server addresses ("ip;ip;ip") and port; nothing is contacted. */
    public static int SysInitNet(String server, int port) {
        Cloud.initNet(server, port);
        return 0;
    }

    /** Local login: the device list lives in dbFile, without an account. */
    public static int SysInitLocal(String dbFile) {
        Cloud.initLocal(dbFile, false);
        return 0;
    }

    /** Direct (AP) login: the device list lives in dbFile, without an account. */
    public static int SysInitAsAPModle(String dbFile) {
        Cloud.initLocal(dbFile, true);
        return 0;
    }

    /** 12: id of the logged-in account ("" when none). */
    public static String GetFunStrAttr(int attr) {
        return attr == 12 ? Cloud.current() == null ? "" : Cloud.current().id : "";
    }

    public static void SetFunIntAttr(int attr, int value) {
        MediaHost.setIntAttr(-1, attr, value);
    }

    /** An attribute of a listener handle (5 = auto firmware download type) or of a player. */
    public static int SetIntAttr(int hObj, int attr, int value) {
        return MediaHost.setIntAttr(hObj, attr, value);
    }

    public static int GetIntAttr(int hObj, int attr) {
        return MediaHost.getIntAttr(hObj, attr);
    }

    /** 10008 of a player: its picture size as ATTR_WITH_HEITH (8 bytes). */
    public static int GetAttr(int hObj, int attr, byte[] out) {
        return MediaHost.getAttr(hObj, attr, out);
    }

    // ---- time ----

    /** {year, month 1-12, day, hour, minute, second} -> seconds since epoch (the SDK's time). */
    public static int ToTimeType(int[] ymdhms) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(ymdhms[0], ymdhms[1] - 1, ymdhms[2], ymdhms[3], ymdhms[4], ymdhms[5]);
        return (int) (c.getTimeInMillis() / 1000);
    }

    public static void ToTime(int seconds, int[] ymdhms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        ymdhms[0] = c.get(Calendar.YEAR);
        ymdhms[1] = c.get(Calendar.MONTH) + 1;
        ymdhms[2] = c.get(Calendar.DAY_OF_MONTH);
        ymdhms[3] = c.get(Calendar.HOUR_OF_DAY);
        ymdhms[4] = c.get(Calendar.MINUTE);
        ymdhms[5] = c.get(Calendar.SECOND);
    }

    // ---- account server ----

    /** 5000: arg1 = number of devices, pData = SDBDeviceInfo structs; local/AP mode: the local list. */
    public static int SysGetDevList(int hUser, String user, String pwd, int seq) {
        Cloud.getDevList(hUser, user, pwd, seq);
        return 0;
    }

    /** WeChat login (type "wx"): 5000 with ex.str "name=..;uaes=<account id>;paes=<password>;sysUserName=..". */
    public static int SysGetDevListEx(int hUser, String openId, String type, int loginType, int seq) {
        Cloud.getDevListEx(hUser, openId, seq);
        return 0;
    }

    /** 8504: binds the WeChat login that found no account to user/pwd ("" = a new anonymous account). */
    public static int SysBindingAccount(int hUser, String user, String pwd, int seq) {
        Cloud.bindingAccount(hUser, user, pwd, seq);
        return 0;
    }

    /** Login to the video square (a service not in this world): 5012 with no addresses. */
    public static int XMVideoLogin(int hUser, String user, String pwd, int seq) {
        Sim.reply(hUser, 5012, 0, user, G.ObjToBytes(new Strings()), seq);
        return 0;
    }

    /** 5026: video-square video info, ex.str its JSON ({"Title":...}); EFUN_ERROR.VIDEO_NOT_FOUND for an unknown id. */
    public static int GetVideoInfo(int hUser, String videoId, int seq) {
        JSONObject video = MediaHost.squareVideo(videoId);
        Sim.reply(hUser, 5026, video == null ? EFUN_ERROR.VIDEO_NOT_FOUND : 0, video == null ? videoId : video.toJSONString(), null, seq);
        return 0;
    }

    /** 5046: arg1 0 when the name is free, USER_NAME_TAKEN when not. */
    public static int SysCheckUserRegiste(int hUser, String user, int seq) {
        Cloud.checkUserRegiste(hUser, user, seq);
        return 0;
    }

    /** 5010: a 6-digit code to the phone (Cloud.lastCode). */
    public static int SysSendPhoneMsg(int hUser, String user, String phone, int seq) {
        Cloud.sendRegisterCode(hUser, 5010, phone, seq);
        return 0;
    }

    /** 5041 */
    public static int SysSendEmailCode(int hUser, String email, int seq) {
        Cloud.sendRegisterCode(hUser, 5041, email, seq);
        return 0;
    }

    /** 5011 with the phone's code; 5048 when code and phone are empty (registration without a code). */
    public static int SysRegUserToXM(int hUser, String user, String pwd, String code, String phone, int seq) {
        Cloud.register(hUser, 5011, user, pwd, phone, code, false, seq);
        return 0;
    }

    /** 5042 */
    public static int SysRegisteByEmail(int hUser, String user, String pwd, String email, String code, int seq) {
        Cloud.register(hUser, 5042, user, pwd, email, code, true, seq);
        return 0;
    }

    /** 5014: reset code to the phone; ex.str = the account's user name. */
    public static int SysForgetPwdXM(int hUser, String phone, int seq) {
        Cloud.sendResetCode(hUser, 5014, phone, seq);
        return 0;
    }

    /** 5043 */
    public static int SysSendCodeForEmail(int hUser, String email, int seq) {
        Cloud.sendResetCode(hUser, 5043, email, seq);
        return 0;
    }

    /** 5015: ex.str = user name */
    public static int CheckResetCodeXM(int hUser, String phone, String code, int seq) {
        Cloud.checkResetCode(hUser, 5015, phone, code, seq);
        return 0;
    }

    /** 5044 */
    public static int SysCheckCodeForEmail(int hUser, String email, String code, int seq) {
        Cloud.checkResetCode(hUser, 5044, email, code, seq);
        return 0;
    }

    /** 5016 (after CheckResetCodeXM) */
    public static int ResetPwdXM(int hUser, String phone, String newPwd, int seq) {
        Cloud.resetPassword(hUser, 5016, phone, newPwd, seq);
        return 0;
    }

    /** 5045 (after SysCheckCodeForEmail) */
    public static int SysChangePwdByEmail(int hUser, String email, String newPwd, int seq) {
        Cloud.resetPassword(hUser, 5045, email, newPwd, seq);
        return 0;
    }

    /** 5013 */
    public static int SysEditPwdXM(int hUser, String user, String oldPwd, String newPwd, int seq) {
        Cloud.editPassword(hUser, user, oldPwd, newPwd, seq);
        return 0;
    }

    /** 5050 */
    public static int SysSendBindingPhoneCode(int hUser, String phone, String user, String pwd, int seq) {
        Cloud.sendBindingCode(hUser, 5050, phone, user, pwd, seq);
        return 0;
    }

    /** 5054 */
    public static int SysSendBindingEmailCode(int hUser, String email, String user, String pwd, int seq) {
        Cloud.sendBindingCode(hUser, 5054, email, user, pwd, seq);
        return 0;
    }

    /** 5051 */
    public static int SysBindingPhone(int hUser, String user, String pwd, String phone, String code, int seq) {
        Cloud.bind(hUser, 5051, user, pwd, phone, code, seq);
        return 0;
    }

    /** 5055 */
    public static int SysBindingEmail(int hUser, String user, String pwd, String email, String code, int seq) {
        Cloud.bind(hUser, 5055, user, pwd, email, code, seq);
        return 0;
    }

    /** 5049: ex.str = {"data":{"userId","username","phone","mail","authorizesEntity":{"wxBind"}}} */
    public static int SysGetUerInfo(int hUser, String user, String pwd, int seq) {
        Cloud.userInfo(hUser, user, pwd, seq);
        return 0;
    }

    /** 5070: renames the logged-in account. */
    public static int SysModifyUserName(int hUser, String newName, int seq) {
        Cloud.modifyUserName(hUser, newName, seq);
        return 0;
    }

    /** 5075: "" first; with a bound phone/e-mail that answers CANCEL_NEEDS_CODE, ex.str = where the code went. */
    public static int SysCancellationAccount(int hUser, String code, int seq) {
        Cloud.cancelAccount(hUser, code, seq);
        return 0;
    }

    // ---- the account's devices ----

    /**
     * 5004: adds the SDBDeviceInfo to the list (the device must exist; its password is not checked here);
     * options "ma=true&delOth=true" as the app sends them. pData = the serial number.
     */
    public static int SysAddDevice(int hUser, byte[] devInfo, String options, String reserved, int seq) {
        Cloud.addDevice(hUser, devInfo, options, seq);
        return 0;
    }

    /** 5006 */
    public static int SysDeleteDev(int hUser, String devId, String user, String pwd, int seq) {
        Cloud.deleteDevice(hUser, devId, seq);
        return 0;
    }

    /** 5005: stores the entry's name/password/type; hUser 0 stores without a reply. */
    public static int SysChangeDevInfo(int hUser, byte[] devInfo, String user, String pwd, int seq) {
        Cloud.changeDevInfo(hUser, devInfo, seq);
        return 0;
    }

    /** 5009 for each id of "sn;sn;": arg1 0 offline, 1 online, 2 online and asleep; ex.str = the id. */
    public static int SysGetDevState(int hUser, String devIds, int seq) {
        Cloud.devState(hUser, devIds, seq);
        return 0;
    }

    /** 1 when the logged-in account is the device's master account. */
    public static int SysDevIsMasterAccount(String devId) {
        return Cloud.isMaster(devId);
    }

    /** 5072: arg1 1 master, 0 not, DEVICE_NOT_IN_ACCOUNT when the device was removed. */
    public static int SysIsDevMasterAccountFromServer(int hUser, String devId, int seq) {
        Cloud.isMasterFromServer(hUser, devId, seq);
        return 0;
    }

    /** 5069 */
    public static int SysSetDevMasterAccount(int hUser, String devId, String accountId, int seq) {
        Cloud.setMaster(hUser, devId, accountId, seq);
        return 0;
    }

    /** 5068: ex.str = {"data":[{"username","userId","maccount"}]} */
    public static int SysGetDevUserInfo(int hUser, String devId, int seq) {
        Cloud.devUsers(hUser, devId, seq);
        return 0;
    }

    public static String SysGetDevComment(String devId) {
        return Cloud.devComment(devId);
    }

    /** 5064 */
    public static int SysOpenWXAlarmListen(int hUser, String devId, int seq) {
        Cloud.wxAlarm(hUser, 5064, devId, seq);
        return 0;
    }

    /** 5065 */
    public static int SysCloseWXAlarmListen(int hUser, String devId, int seq) {
        Cloud.wxAlarm(hUser, 5065, devId, seq);
        return 0;
    }

    /** 5066: arg1 0 when WeChat alarms are on, WX_ALARM_NOT_OPEN when off. */
    public static int SysWXAlarmStateCheck(int hUser, String devId, int seq) {
        Cloud.wxAlarm(hUser, 5066, devId, seq);
        return 0;
    }

    /** 5073: server-side abilities of a device. */
    public static int SysGetDevAbilitySetFromServer(int hUser, String request, int seq) {
        Cloud.abilitySet(hUser, request, seq);
        return 0;
    }

    /** Share code "sn,user,pwd,type,time" packed (time = now). */
    public static String EncDevInfo(String sn, String user, String pwd, int devType) {
        return Cloud.encDevInfo(sn, user, pwd, devType);
    }

    /** "sn,user,pwd,type,time" of a share code, "" when the text is not one. */
    public static String DecDevInfo(String code) {
        return code == null ? "" : Cloud.decDevInfo(code);
    }

    // ---- devices ----

    /** Password the phone logs in to the device with. */
    public static void DevSetLocalPwd(String devId, String user, String pwd) {
        DeviceHost.setLocalPwd(devId, pwd);
    }

    /** The password the phone logs in with ("" when it has none). */
    public static String DevGetLocalPwd(String devId) {
        String pwd = DeviceHost.localPwd(devId);
        return pwd == null ? "" : pwd;
    }

    /** MD5 of a device password as 32 lower-case hex digits (ModifyPassword). */
    public static String DevMD5Encrypt(String pwd) {
        return Device.md5(pwd == null ? "" : pwd);
    }

    /**
     * 5128: ex.str = cfgName, pData = {"Name":..,"<name>":value,"Ret":100,"SessionID":..}; channel >= 0 gives
     * element channel of a per-channel config under "Name.[channel]". arg2: 2 when the device is on the LAN.
     */
    public static int DevGetConfigByJson(int hUser, String devId, String cfgName, int outLen, int channel, int timeout, int seq) {
        DeviceHost.getConfig(hUser, devId, cfgName, channel, seq);
        return 0;
    }

    /** 5129: stores the value of the envelope {"Name":name, name: value, ...} (or runs the operation of that name). */
    public static int DevSetConfigByJson(int hUser, String devId, String cfgName, String json, int channel, int timeout, int seq) {
        DeviceHost.setConfig(hUser, devId, cfgName, json, channel, seq);
        return 0;
    }

    /** 5131: ex.str = cmdName, pData = reply envelope. */
    public static int DevCmdGeneral(int hUser, String devId, int cmdReq, String cmdName, int retSize, int timeout, byte[] in, int cmdRes, int seq) {
        DeviceHost.command(hUser, devId, cmdName, in, seq);
        return 0;
    }

    /** 5108: ECONFIG.SYS_TIME (SDK_SYSTEM_TIME) or ECONFIG.CFG_TIME_ZONE (SDK_TimeZone). */
    public static int DevSetConfig(int hUser, String devId, int config, byte[] data, int channel, int timeout, int seq) {
        DeviceHost.setStructConfig(hUser, devId, config, data, seq);
        return 0;
    }

    /** 5142: a sleeping battery device wakes. */
    public static int DevWakeUp(int hUser, String devId, int seq) {
        DeviceHost.wakeUp(hUser, devId, seq);
        return 0;
    }

    /** Ends the phone's sessions with the device; a battery device goes to sleep. */
    public static int DevLogout(int hUser, String devId, int seq) {
        DeviceHost.logout(devId);
        return 0;
    }

    /** >0 when the device has the ability ("OtherFunction/SupportDoorLock": its SystemFunction). */
    public static int GetDevAbility(String devId, String abilityPath) {
        return DeviceHost.ability(devId, abilityPath);
    }

    /** Stream-quality bit mask of the device (0x01 smooth .. 0x80 4K). */
    public static int GetDSSAbility(String devId, int channel) {
        return DeviceHost.dssAbility(devId);
    }

    /** 5105: pan/tilt (cmd 0..3 up/down/left/right, stop 0/1). */
    public static int DevPTZControl(int hUser, String devId, int channel, int cmd, int stop, int speed, int seq) {
        DeviceHost.ptz(hUser, devId, cmd, stop, speed, seq);
        return 0;
    }

    /** 5106: a new device waiting for Wi-Fi joins ssid; pData = its SDK_CONFIG_NET_COMMON_V2. */
    public static int DevStartAPConfig(int hUser, int getRetType, String ssid, String data, String info, String gateway, int pwdType, int isBroad, String mac, int timeout) {
        DeviceHost.startApConfig(hUser, ssid);
        return 0;
    }

    /** Quick configuration ends by itself once a device has joined; nothing else is running to stop. */
    public static void DevStopAPConfig() {
    }

    /** 5127: arg1 1 (connecting), then arg1 244 with pData = the device's SDK_CONFIG_NET_COMMON_V2. */
    public static int DevStartWifiConfig(int hUser, String devId, String ssid, String pwd, int timeout) {
        DeviceHost.startWifiConfig(hUser, devId, ssid);
        return 0;
    }

    /** As DevStartWifiConfig, for the device whose hotspot (192.168.10.1) the phone is on. */
    public static int DevStartWifiConfigByAPLogin(int hUser, String devIp, String ssid, String pwd, int timeout) {
        DeviceHost.startWifiConfig(hUser, devIp, ssid);
        return 0;
    }

    /** Wi-Fi configuration ends by itself once the device has joined; nothing else is running to stop. */
    public static void DevStopWifiConfig() {
    }

    /** 5126: arg2 = number of LAN devices, pData = their SDK_CONFIG_NET_COMMON_V2 structs. */
    public static int DevSearchDevice(int hUser, int timeout, int seq) {
        DeviceHost.search(hUser, seq);
        return 0;
    }

    /** 1 when the device is on the phone's LAN (out gets its SDK_CONFIG_NET_COMMON_V2), else 0. */
    public static int DevIsSearched(String devId, byte[] out) {
        return DeviceHost.isSearched(devId, out);
    }

    /** 5125: arg1 1 when newer firmware is offered, 0 when up to date. */
    public static int DevCheckUpgrade(int hUser, String devId, int seq) {
        DeviceHost.checkUpgrade(hUser, devId, seq);
        return 0;
    }

    /** 5119, then 5120 progress: arg1 = step (1 download, 3 upgrade, 10 done), arg2 = percent. */
    public static int DevStartUpgrade(int hUser, String devId, int type, int seq) {
        DeviceHost.startUpgrade(hUser, devId, null, seq);
        return 0;
    }

    /** As DevStartUpgrade with a firmware file of the phone (step 2 = upload). */
    public static int DevStartUpgradeByFile(int hUser, String devId, String file, int seq) {
        DeviceHost.startUpgrade(hUser, devId, file, seq);
        return 0;
    }

    /** 5101: arg1 = number of files, pData = H264_DVR_FILE_DATA structs; DEV_NO_FILE when none. */
    public static int DevFindFile(int hUser, String devId, byte[] findInfo, int maxCount, int timeout, int seq) {
        DeviceHost.findFile(hUser, devId, findInfo, maxCount, seq);
        return 0;
    }

    /** 5102: the day of findInfo as 720 two-minute slots (0x01 first minute recorded, 0x10 second); arg2 = recordings. */
    public static int DevFindFileByTime(int hUser, String devId, byte[] findInfo, int timeout, int seq) {
        DeviceHost.findFileByTime(hUser, devId, findInfo, seq);
        return 0;
    }

    /** 5116 (arg1 = size KB), 5118 (arg1 = percent), 5117 done; the file is written to saveFile. */
    public static int DevDowonLoadByFile(int hUser, String devId, byte[] fileData, String saveFile, int seq) {
        DeviceHost.download(hUser, devId, fileData, saveFile, seq);
        return 0;
    }

    /** 5133: thumbnail of a card picture (OPCompressPic request) written to fileName; ex.str = fileName. */
    public static int DevSearchPicture(int hUser, String devId, int cmdReq, int retSize, int timeout, byte[] in, int count, int cmdRes, String fileName, int seq) {
        DeviceHost.searchPicture(hUser, devId, in, fileName, seq);
        return 0;
    }

    /** 5134 */
    public static int StopDevSearchPic(int hUser, String devId, int seq) {
        DeviceHost.stopSearchPicture(hUser, devId, seq);
        return 0;
    }

    /** Picture of the recording at time: 5534 (started), 5535 (ex.str = outFile). Returns the download id. */
    public static int DownloadRecordBImage(int hUser, String devId, int channel, int time, String outFile, int type, int seq) {
        return DeviceHost.downloadRecordImage(hUser, devId, time, outFile, seq);
    }

    public static void CancelDownloadRecordImage(String devId, int downloadId) {
        DeviceHost.cancelRecordImage(devId, downloadId);
    }

    public static void SetDownRBImageQueueSize(String devId, int size) {
        DeviceHost.setRecordImageQueueSize(devId, size);
    }

    // ---- players (return the play handle; replies carry it in ex.sender) ----

    /** Live video: 5501 (ex.arg3: 0 LAN, 1 P2P), 5516, 5517, 5508. */
    public static int MediaRealPlay(int hUser, String devId, int channel, int streamType, Object view, int seq) {
        return MediaHost.realPlay(hUser, devId, streamType, view, seq);
    }

    /** A card recording (H264_DVR_FILE_DATA): 5501, then 5508 each second of video, 5509 at its end. */
    public static int MediaNetRecordPlay(int hUser, String devId, byte[] fileData, Object view, int seq) {
        return MediaHost.recordPlay(hUser, devId, fileData, null, view, seq);
    }

    /** The card recordings of a time range (H264_DVR_FINDINFO), from the first one on. */
    public static int MediaNetRecordPlayByTime(int hUser, String devId, byte[] findInfo, Object view, int seq) {
        return MediaHost.recordPlay(hUser, devId, null, findInfo, view, seq);
    }

    /** A file of the phone: 5501 arg2 = start, ex.arg3 = end (seconds since epoch), then 5508s. */
    public static int MediaLocRecordPlay(int hUser, String file, Object view, int seq) {
        return MediaHost.localPlay(hUser, file, view, seq);
    }

    /** Cloud video: no cloud storage is bought, 5501 answers CLOUD_NOT_OPENED. */
    public static int MediaCloudRecordPlay(int hUser, String devId, int channel, String streamType, int startTime, int endTime, Object view, int seq) {
        return MediaHost.unavailable(hUser, devId, "cloud", view, EFUN_ERROR.CLOUD_NOT_OPENED, seq);
    }

    /** Video-square video: plays as a device's live stream (5501); an unknown id answers VIDEO_NOT_FOUND. */
    public static int MediaByVideoId(int hUser, String videoId, Object view, int seq) {
        return MediaHost.square(hUser, videoId, view, seq);
    }

    /** Intercom link to the device: 5502 (arg1 >= 0 linked); returns the talk handle (MediaStop ends it, MediaSetSound sets the device's voice). */
    public static int DevStarTalk(int hUser, String devId, int seq) {
        return MediaHost.talk(hUser, devId, seq);
    }

    /** Microphone sound (8 kHz 16-bit mono PCM) for the speaker of the device the talk handle is linked to. */
    public static int DevSendTalkData(int hTalk, byte[] pcm, int len) {
        return MediaHost.talkData(hTalk, len);
    }

    public static int MediaStop(int hPlayer) {
        return MediaHost.stop(hPlayer);
    }

    /** 1 pauses, 0 resumes (5503). */
    public static int MediaPause(int hPlayer, int pause, int seq) {
        return MediaHost.pause(hPlayer, pause, seq);
    }

    public static int MediaSetSound(int hPlayer, int volume, int seq) {
        return MediaHost.setSound(hPlayer, volume);
    }

    /** -2..2 */
    public static int MediaSetPlaySpeed(int hPlayer, int speed, int seq) {
        return MediaHost.setSpeed(hPlayer, speed);
    }

    /** absTime > 0: to that time (seconds since epoch); else addTime seconds after the start. 5511. */
    public static int MediaSeekToTime(int hPlayer, int addTime, int absTime, int seq) {
        return MediaHost.seek(hPlayer, addTime, absTime, seq);
    }

    /** 5525; < 0 when the handle plays nothing. */
    public static int MediaSetPlayView(int hPlayer, Object view, int seq) {
        return MediaHost.setPlayView(hPlayer, view, seq);
    }

    /** 5507: JPEG (or raw .fyuv) of the picture written to file; ex.str = file. */
    public static int MediaSnapImage(int hPlayer, String file, int seq) {
        return MediaHost.snap(hPlayer, file, seq);
    }

    /** 5505 */
    public static int MediaStartRecord(int hPlayer, String file, int seq) {
        return MediaHost.startRecord(hPlayer, file, seq);
    }

    /** 5506: ex.str = the finished file */
    public static int MediaStopRecord(int hPlayer, int seq) {
        return MediaHost.stopRecord(hPlayer, seq);
    }

    /** 5527: JPEG of the current picture. */
    public static int MediaGetThumbnail(int hPlayer, String outJpg, int seq) {
        return MediaHost.thumbnail(hPlayer, outJpg, seq);
    }

    /** JPEG of a video or picture file of the phone; 0 when written. */
    public static int GetMediaThumbnail(String srcFile, String outJpg) {
        return MediaHost.fileThumbnail(srcFile, outJpg);
    }

    /** Decoding parameters of a video the SDK can play, null for other files. */
    public static Object MediaGetDecParam(String file) {
        return MediaHost.decodeParams(file);
    }

    /** Fish-eye lens frame stored in a JPEG, null when it has none. */
    public static SDK_FishEyeFrame JPGHead_Read_Exif(String jpgPath) {
        return MediaFiles.readFishEye(jpgPath);
    }
}
