// Part of the FunSDK stand-in (the vendor's native device SDK): the account server of the world - accounts
// (accounts.json at first start), verification codes, each account's device list, device master accounts,
// WeChat binding and alarm listening - and the local (no account) device lists of local and AP login.
package com.lib.sim;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.EFUN_ERROR;
import com.lib.sdk.struct.SDBDeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Cloud {

    /** One account of the server. */
    public static class Account {
        /** stable id (GetFunStrAttr(12), master account ids) */
        public final String id;
        public String user;
        public String password;
        public String phone;
        public String email;
        /** WeChat openId bound to the account, null when none */
        public String wxOpenId;
        /** the account's device list, in the order devices were added */
        public final List<SDBDeviceInfo> devices = new ArrayList<>();
        /** devices whose alarms are pushed to the account's WeChat */
        public final Set<String> wxAlarm = new HashSet<>();
        /** per device remark shown to the people the device is shared with */
        final Map<String, String> comments = new HashMap<>();

        Account(String id, String user, String password) {
            this.id = id;
            this.user = user;
            this.password = password;
        }

        public SDBDeviceInfo device(String sn) {
            for (SDBDeviceInfo d : devices) {
                if (d.getSN().equals(sn)) {
                    return d;
                }
            }
            return null;
        }
    }

    private static final int MODE_NET = 0, MODE_LOCAL = 1, MODE_AP = 2;

    private static Map<String, Account> sAccounts;
    private static final Map<String, String> sCodes = new HashMap<>();
    /** registration codes sent per phone/e-mail; the server sends at most CODE_LIMIT */
    private static final Map<String, Integer> sCodesSent = new HashMap<>();
    static final int CODE_LIMIT = 5;
    /** phone/e-mail whose password-reset code was checked */
    private static final Set<String> sResetAllowed = new HashSet<>();
    /** device serial -> id of its master account */
    private static final Map<String, String> sMasters = new HashMap<>();
    private static Account sCurrent;
    private static String sPendingOpenId;
    private static int sMode = MODE_NET;
    private static String sDbPath;
    private static List<SDBDeviceInfo> sLocalList;
    private static String sServer;
    private static int sServerPort;
    private static final Random sRandom = new Random();

    // ---- test-facing ----

    /** Last verification code the server sent to this phone number or e-mail address, null when none. */
    public static synchronized String lastCode(String phoneOrEmail) {
        return sCodes.get(phoneOrEmail);
    }

    /** The account with this user name, null when none. */
    public static synchronized Account account(String user) {
        return accounts().get(user);
    }

    /** The account logged in with the last successful device-list request, null when none. */
    public static synchronized Account current() {
        return sCurrent;
    }

    /** Id of the master account of a device, null when it has none. */
    public static synchronized String master(String sn) {
        return sMasters.get(sn);
    }

    /** "ip;ip:port" the SDK was given by SysInitNet. */
    public static synchronized String server() {
        return sServer + ":" + sServerPort;
    }

    static synchronized void reset() {
        sAccounts = null;
        sCodes.clear();
        sCodesSent.clear();
        sResetAllowed.clear();
        sMasters.clear();
        sCurrent = null;
        sPendingOpenId = null;
        sMode = MODE_NET;
        sDbPath = null;
        sLocalList = null;
        sServer = null;
        sServerPort = 0;
    }

    private static Map<String, Account> accounts() {
        if (sAccounts == null) {
            sAccounts = new LinkedHashMap<>();
            JSONArray list = Sim.json("/com/lib/sim/accounts.json").getJSONArray("accounts");
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject a = list.getJSONObject(i);
                Account acc = newAccount(a.getString("user"), a.getString("password"));
                acc.phone = a.getString("phone");
                acc.email = a.getString("email");
                acc.wxOpenId = a.getString("wxOpenId");
                JSONArray devs = a.getJSONArray("devices");
                for (int k = 0; devs != null && k < devs.size(); k++) {
                    JSONObject d = devs.getJSONObject(k);
                    Device dev = DeviceHost.device(d.getString("sn"));
                    SDBDeviceInfo info = listEntry(d.getString("sn"), d.getString("name") != null ? d.getString("name")
                            : dev != null ? dev.name : d.getString("sn"), dev != null ? dev.type : 0, d.getString("password"));
                    acc.devices.add(info);
                    if (d.getString("comment") != null) {
                        acc.comments.put(info.getSN(), d.getString("comment"));
                    }
                    if (d.getBooleanValue("master")) {
                        sMasters.put(info.getSN(), acc.id);
                    }
                }
            }
        }
        return sAccounts;
    }

    private static Account newAccount(String user, String password) {
        Account a = new Account(Device.md5("account:" + user + ":" + sRandom.nextLong()).substring(0, 24), user, password);
        sAccounts.put(user, a);
        return a;
    }

    static SDBDeviceInfo listEntry(String sn, String name, int type, String pwd) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        G.SetValue(info.st_0_Devmac, sn);
        G.SetValue(info.st_1_Devname, name);
        G.SetValue(info.st_4_loginName, "admin");
        G.SetValue(info.st_5_loginPsw, pwd == null ? "" : pwd);
        info.st_6_nDMZTcpPort = 34567;
        info.st_7_nType = type;
        return info;
    }

    private static Account byName(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account a : accounts().values()) {
            if (name.equals(a.user) || name.equals(a.id) || name.equals(a.phone) || name.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    private static Account login(String user, String pwd) {
        Account a = byName(user);
        if (a == null) {
            throw new SimError(EFUN_ERROR.USER_NOT_EXIST);
        }
        if (!a.password.equals(pwd)) {
            throw new SimError(EFUN_ERROR.USER_WRONG_PASSWORD);
        }
        return a;
    }

    private static Account current(boolean required) {
        if (sCurrent == null && required) {
            throw new SimError(EFUN_ERROR.NOT_LOGGED_IN);
        }
        return sCurrent;
    }

    /** Password kept in the device list the phone logged in with (DeviceHost falls back on it). */
    static synchronized String listedPassword(String sn) {
        List<SDBDeviceInfo> list = sMode == MODE_NET ? (sCurrent == null ? null : sCurrent.devices) : localList();
        if (list != null) {
            for (SDBDeviceInfo d : list) {
                if (d.getSN().equals(sn)) {
                    return G.ToString(d.st_5_loginPsw);
                }
            }
        }
        return "";
    }

    // ---- set-up ----

    public static synchronized void initNet(String server, int port) {
        sServer = server;
        sServerPort = port;
        sMode = MODE_NET;
    }

    public static synchronized void initLocal(String dbPath, boolean ap) {
        sMode = ap ? MODE_AP : MODE_LOCAL;
        sDbPath = dbPath;
        sLocalList = null;
        sCurrent = null;
    }

    /** The device list of local/AP login, kept as JSON in the db file the app names. */
    private static List<SDBDeviceInfo> localList() {
        if (sLocalList == null) {
            sLocalList = new ArrayList<>();
            File f = sDbPath == null ? null : new File(sDbPath);
            if (f != null && f.isFile()) {
                try (FileInputStream in = new FileInputStream(f)) {
                    byte[] b = new byte[(int) f.length()];
                    int n = in.read(b);
                    JSONArray a = JSON.parseArray(new String(b, 0, Math.max(n, 0), StandardCharsets.UTF_8));
                    for (int i = 0; a != null && i < a.size(); i++) {
                        JSONObject d = a.getJSONObject(i);
                        sLocalList.add(listEntry(d.getString("sn"), d.getString("name"), d.getIntValue("type"), d.getString("password")));
                    }
                } catch (IOException | RuntimeException e) {
                    sLocalList.clear();
                }
            }
        }
        return sLocalList;
    }

    private static void saveLocalList() {
        if (sDbPath == null) {
            return;
        }
        JSONArray a = new JSONArray();
        for (SDBDeviceInfo d : localList()) {
            JSONObject o = new JSONObject(true);
            o.put("sn", d.getSN());
            o.put("name", G.ToString(d.st_1_Devname));
            o.put("type", d.st_7_nType);
            o.put("password", G.ToString(d.st_5_loginPsw));
            a.add(o);
        }
        File f = new File(sDbPath);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(a.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the list stays in memory
        }
    }

    private static List<SDBDeviceInfo> list() {
        return sMode == MODE_NET ? current(true).devices : localList();
    }

    // ---- login and device list ----

    private static byte[] listData(List<SDBDeviceInfo> list) {
        return list.isEmpty() ? new byte[0] : G.ObjToBytes(list.toArray(new SDBDeviceInfo[0]));
    }

    /** uaes is the account id: the phone logs in with it again, and it stays valid when the user is renamed. */
    private static String loginInfo(Account a) {
        return "name=" + a.user + ";uaes=" + a.id + ";paes=" + a.password + ";sysUserName=" + a.user;
    }

    /** 5000: arg1 = number of devices, pData = the list as SDBDeviceInfo structs, ex.str = login info. */
    public static synchronized void getDevList(int h, String user, String pwd, int seq) {
        try {
            if (sMode != MODE_NET && (user == null || user.isEmpty())) {
                List<SDBDeviceInfo> l = localList();
                Sim.reply(h, 5000, l.size(), "", listData(l), seq);
                return;
            }
            Account a = login(user, pwd);
            sCurrent = a;
            sMode = MODE_NET;
            Sim.reply(h, 5000, a.devices.size(), loginInfo(a), listData(a.devices), seq);
        } catch (SimError e) {
            Sim.reply(h, 5000, e.code, e.str, null, seq);
        }
    }

    /** WeChat login: the account bound to openId, else WECHAT_NOT_BOUND (openId waits for SysBindingAccount). */
    public static synchronized void getDevListEx(int h, String openId, int seq) {
        for (Account a : accounts().values()) {
            if (openId != null && openId.equals(a.wxOpenId)) {
                sCurrent = a;
                sMode = MODE_NET;
                Sim.reply(h, 5000, a.devices.size(), loginInfo(a), listData(a.devices), seq);
                return;
            }
        }
        sPendingOpenId = openId;
        Sim.reply(h, 5000, EFUN_ERROR.WECHAT_NOT_BOUND, null, null, seq);
    }

    /** 8504: binds the waiting WeChat openId to an account; an empty user makes a new anonymous account for it. */
    public static synchronized void bindingAccount(int h, String user, String pwd, int seq) {
        try {
            if (sPendingOpenId == null) {
                throw new SimError(EFUN_ERROR.NOT_LOGGED_IN);
            }
            Account a;
            if (user == null || user.isEmpty()) {
                String name = "wx_Android_" + Device.md5(sPendingOpenId).substring(0, 26);
                a = accounts().containsKey(name) ? accounts().get(name) : newAccount(name, Device.md5(name).substring(0, 12));
            } else {
                a = login(user, pwd);
            }
            a.wxOpenId = sPendingOpenId;
            sPendingOpenId = null;
            Sim.reply(h, 8504, 0, a.user, null, seq);
        } catch (SimError e) {
            Sim.reply(h, 8504, e.code, e.str, null, seq);
        }
    }

    static synchronized String currentUserId() {
        return sCurrent == null ? "" : sCurrent.id;
    }

    // ---- registration and codes ----

    private static String newCode(String target) {
        String code = String.format("%06d", sRandom.nextInt(1000000));
        sCodes.put(target, code);
        return code;
    }

    private static void checkCode(String target, String code) {
        String want = sCodes.get(target);
        if (want == null || !want.equals(code)) {
            throw new SimError(EFUN_ERROR.WRONG_VERIFY_CODE);
        }
        sCodes.remove(target);
    }

    private static boolean used(String phoneOrEmail) {
        return byName(phoneOrEmail) != null;
    }

    public static synchronized void checkUserRegiste(int h, String user, int seq) {
        int r = user == null || user.isEmpty() ? EFUN_ERROR.USER_NAME_INVALID : accounts().containsKey(user) ? EFUN_ERROR.USER_NAME_TAKEN : 0;
        Sim.reply(h, 5046, r, user, null, seq);
    }

    /**
     * 5010 (phone) / 5041 (e-mail): a new 6-digit code for a phone/e-mail no account uses yet, at most CODE_LIMIT
     * codes to one phone/e-mail.
     */
    public static synchronized void sendRegisterCode(int h, int what, String target, int seq) {
        if (used(target)) {
            Sim.reply(h, what, what == 5041 ? EFUN_ERROR.EMAIL_ALREADY_USED : EFUN_ERROR.PHONE_ALREADY_USED, target, null, seq);
            return;
        }
        Integer sent = sCodesSent.get(target);
        if (sent != null && sent >= CODE_LIMIT) {
            Sim.reply(h, what, EFUN_ERROR.CODE_SEND_LIMIT, target, null, seq);
            return;
        }
        sCodesSent.put(target, sent == null ? 1 : sent + 1);
        newCode(target);
        Sim.reply(h, what, 0, target, null, seq);
    }

    /** 5011 / 5042, or 5048 for the registration without a code (empty code and phone). */
    public static synchronized void register(int h, int what, String user, String pwd, String target, String code, boolean email, int seq) {
        boolean noCode = !email && (code == null || code.isEmpty()) && (target == null || target.isEmpty());
        int id = noCode ? 5048 : what;
        try {
            if (user == null || user.isEmpty()) {
                throw new SimError(EFUN_ERROR.USER_NAME_INVALID);
            }
            if (accounts().containsKey(user)) {
                throw new SimError(EFUN_ERROR.USER_NAME_TAKEN);
            }
            if (!noCode) {
                if (used(target)) {
                    throw new SimError(email ? EFUN_ERROR.EMAIL_ALREADY_USED : EFUN_ERROR.PHONE_ALREADY_USED);
                }
                checkCode(target, code);
            }
            Account a = newAccount(user, pwd);
            if (!noCode) {
                if (email) {
                    a.email = target;
                } else {
                    a.phone = target;
                }
            }
            Sim.reply(h, id, 0, user, null, seq);
        } catch (SimError e) {
            Sim.reply(h, id, e.code, user, null, seq);
        }
    }

    /** 5014 / 5043: a reset code for the account of that phone/e-mail; ex.str = its user name. */
    public static synchronized void sendResetCode(int h, int what, String target, int seq) {
        Account a = byName(target);
        if (a == null || !(target.equals(a.phone) || target.equals(a.email))) {
            Sim.reply(h, what, EFUN_ERROR.USER_NOT_EXIST, null, null, seq);
            return;
        }
        newCode(target);
        Sim.reply(h, what, 0, a.user, null, seq);
    }

    /** 5015 / 5044: the reset code is right; ex.str = the user name. */
    public static synchronized void checkResetCode(int h, int what, String target, String code, int seq) {
        try {
            Account a = byName(target);
            if (a == null) {
                throw new SimError(EFUN_ERROR.USER_NOT_EXIST);
            }
            checkCode(target, code);
            sResetAllowed.add(target);
            Sim.reply(h, what, 0, a.user, null, seq);
        } catch (SimError e) {
            Sim.reply(h, what, e.code, null, null, seq);
        }
    }

    /** 5016 / 5045: new password for the account whose reset code was checked. */
    public static synchronized void resetPassword(int h, int what, String target, String newPwd, int seq) {
        Account a = byName(target);
        if (a == null) {
            Sim.reply(h, what, EFUN_ERROR.USER_NOT_EXIST, target, null, seq);
        } else if (!sResetAllowed.remove(target)) {
            Sim.reply(h, what, EFUN_ERROR.WRONG_VERIFY_CODE, target, null, seq);
        } else {
            a.password = newPwd;
            Sim.reply(h, what, 0, a.user, null, seq);
        }
    }

    public static synchronized void editPassword(int h, String user, String oldPwd, String newPwd, int seq) {
        try {
            Account a = login(user, oldPwd);
            a.password = newPwd;
            Sim.reply(h, 5013, 0, a.user, null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5013, e.code, user, null, seq);
        }
    }

    /** 5050 / 5054: code to bind a phone/e-mail to the account user/pwd. */
    public static synchronized void sendBindingCode(int h, int what, String target, String user, String pwd, int seq) {
        try {
            login(user, pwd);
            if (used(target)) {
                throw new SimError(what == 5054 ? EFUN_ERROR.EMAIL_ALREADY_USED : EFUN_ERROR.PHONE_ALREADY_USED);
            }
            newCode(target);
            Sim.reply(h, what, 0, target, null, seq);
        } catch (SimError e) {
            Sim.reply(h, what, e.code, target, null, seq);
        }
    }

    /** 5051 / 5055 */
    public static synchronized void bind(int h, int what, String user, String pwd, String target, String code, int seq) {
        try {
            Account a = login(user, pwd);
            checkCode(target, code);
            if (what == 5055) {
                a.email = target;
            } else {
                a.phone = target;
            }
            Sim.reply(h, what, 0, target, null, seq);
        } catch (SimError e) {
            Sim.reply(h, what, e.code, target, null, seq);
        }
    }

    /** 5049: ex.str = {"data":{"userId","username","phone","mail","authorizesEntity":{"wxBind"}}} */
    public static synchronized void userInfo(int h, String user, String pwd, int seq) {
        try {
            Account a = login(user, pwd);
            JSONObject auth = new JSONObject(true);
            auth.put("wxBind", a.wxOpenId != null);
            JSONObject data = new JSONObject(true);
            data.put("userId", a.id);
            data.put("username", a.user);
            data.put("phone", a.phone == null ? "" : a.phone);
            data.put("mail", a.email == null ? "" : a.email);
            data.put("authorizesEntity", auth);
            JSONObject out = new JSONObject(true);
            out.put("data", data);
            Sim.reply(h, 5049, 0, out.toJSONString(), null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5049, e.code, null, null, seq);
        }
    }

    /** 5070: renames the logged-in account. */
    public static synchronized void modifyUserName(int h, String name, int seq) {
        try {
            Account a = current(true);
            if (name == null || name.isEmpty()) {
                throw new SimError(EFUN_ERROR.USER_NAME_INVALID);
            }
            if (accounts().containsKey(name)) {
                throw new SimError(EFUN_ERROR.USER_NAME_TAKEN);
            }
            accounts().remove(a.user);
            a.user = name;
            accounts().put(name, a);
            Sim.reply(h, 5070, 0, name, null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5070, e.code, name, null, seq);
        }
    }

    /**
     * 5075: deletes the logged-in account with its device list. An account with a bound phone/e-mail needs a
     * code: an empty code sends one and answers CANCEL_NEEDS_CODE with ex.str = where it went.
     */
    public static synchronized void cancelAccount(int h, String code, int seq) {
        try {
            Account a = current(true);
            String target = a.phone != null && !a.phone.isEmpty() ? a.phone : a.email;
            if (target != null && !target.isEmpty()) {
                if (code == null || code.isEmpty()) {
                    newCode(target);
                    throw new SimError(EFUN_ERROR.CANCEL_NEEDS_CODE, target);
                }
                checkCode(target, code);
            }
            accounts().remove(a.user);
            for (SDBDeviceInfo d : a.devices) {
                if (a.id.equals(sMasters.get(d.getSN()))) {
                    sMasters.remove(d.getSN());
                }
            }
            a.devices.clear();
            sCurrent = null;
            Sim.reply(h, 5075, 0, a.user, null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5075, e.code, e.str, null, seq);
        }
    }

    // ---- devices of the account (or of the local list) ----

    /**
     * 5004: the device must exist; the server does not log in to it (a wrong password in the entry shows
     * when the phone logs in). options "ma=true" makes
     * this account the master, "delOth=true" removes the device from every other account. pData = the serial.
     */
    public static synchronized void addDevice(int h, byte[] data, String options, int seq) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        G.BytesToObj(info, data);
        String sn = info.getSN();
        try {
            Device dev = DeviceHost.device(sn);
            if (dev == null) {
                throw new SimError(EFUN_ERROR.DEVICE_NOT_EXIST);
            }
            List<SDBDeviceInfo> list = list();
            for (SDBDeviceInfo d : list) {
                if (d.getSN().equals(sn)) {
                    throw new SimError(EFUN_ERROR.DEVICE_ALREADY_ADDED);
                }
            }
            list.add((SDBDeviceInfo) info.clone());
            if (sMode == MODE_NET) {
                Account a = current(true);
                String opts = options == null ? "" : options;
                if (opts.contains("delOth=true")) {
                    for (Account o : accounts().values()) {
                        if (o != a) {
                            o.devices.remove(o.device(sn));
                        }
                    }
                    sMasters.remove(sn);
                }
                if (opts.contains("ma=true") || !sMasters.containsKey(sn)) {
                    sMasters.put(sn, a.id);
                }
            } else {
                saveLocalList();
            }
            Sim.reply(h, 5004, 0, sn, Sim.utf8(sn), seq);
        } catch (SimError e) {
            Sim.reply(h, 5004, e.code, sn, null, seq);
        }
    }

    public static synchronized void deleteDevice(int h, String sn, int seq) {
        try {
            List<SDBDeviceInfo> list = list();
            SDBDeviceInfo found = null;
            for (SDBDeviceInfo d : list) {
                if (d.getSN().equals(sn)) {
                    found = d;
                }
            }
            if (found == null) {
                throw new SimError(EFUN_ERROR.DEVICE_NOT_IN_ACCOUNT);
            }
            list.remove(found);
            if (sMode == MODE_NET) {
                if (sCurrent.id.equals(sMasters.get(sn))) {
                    sMasters.remove(sn);
                }
                sCurrent.wxAlarm.remove(sn);
            } else {
                saveLocalList();
            }
            Sim.reply(h, 5006, 0, sn, null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5006, e.code, sn, null, seq);
        }
    }

    /** 5005: new name/password/type/port of a listed device; pData = the entry as stored. */
    public static synchronized void changeDevInfo(int h, byte[] data, int seq) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        G.BytesToObj(info, data);
        String sn = info.getSN();
        try {
            List<SDBDeviceInfo> list = list();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getSN().equals(sn)) {
                    list.set(i, (SDBDeviceInfo) info.clone());
                    if (sMode != MODE_NET) {
                        saveLocalList();
                    }
                    Sim.reply(h, 5005, 0, sn, G.ObjToBytes(info), seq);
                    return;
                }
            }
            throw new SimError(EFUN_ERROR.DEVICE_NOT_IN_ACCOUNT);
        } catch (SimError e) {
            Sim.reply(h, 5005, e.code, sn, null, seq);
        }
    }

    /** 5009 per device of "sn1;sn2;": arg1 = 0 offline, 1 online, 2 online but asleep (battery device); ex.str = sn. */
    public static void devState(int h, String ids, int seq) {
        for (String sn : ids.split(";")) {
            if (sn.isEmpty()) {
                continue;
            }
            Device d = DeviceHost.device(sn);
            int state = d == null || !d.online ? 0 : d.sleeping ? 2 : 1;
            Sim.reply(h, 5009, state, sn, null, seq);
        }
    }

    public static synchronized int isMaster(String sn) {
        return sCurrent != null && sCurrent.id.equals(sMasters.get(sn)) ? 1 : 0;
    }

    /** 5072: arg1 = 1 when the logged-in account is the device's master, 0 when not. */
    public static synchronized void isMasterFromServer(int h, String sn, int seq) {
        if (sCurrent == null || sCurrent.device(sn) == null) {
            Sim.reply(h, 5072, EFUN_ERROR.DEVICE_NOT_IN_ACCOUNT, sn, null, seq);
        } else {
            Sim.reply(h, 5072, isMaster(sn), sn, null, seq);
        }
    }

    /** 5069: the account with that id (which must have the device) becomes master; a master passes it on. */
    public static synchronized void setMaster(int h, String sn, String accountId, int seq) {
        try {
            Account me = current(true);
            if (me.device(sn) == null) {
                throw new SimError(EFUN_ERROR.DEVICE_NOT_IN_ACCOUNT);
            }
            String master = sMasters.get(sn);
            if (master != null && !master.equals(me.id)) {
                throw new SimError(EFUN_ERROR.NOT_MASTER_ACCOUNT);
            }
            Account target = null;
            for (Account a : accounts().values()) {
                if (a.id.equals(accountId)) {
                    target = a;
                }
            }
            if (target == null || target.device(sn) == null) {
                throw new SimError(EFUN_ERROR.USER_NOT_EXIST);
            }
            sMasters.put(sn, target.id);
            Sim.reply(h, 5069, 0, sn, null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5069, e.code, sn, null, seq);
        }
    }

    /** 5068: ex.str = {"data":[{"username","userId","maccount"}]} for every account that has the device. */
    public static synchronized void devUsers(int h, String sn, int seq) {
        JSONArray users = new JSONArray();
        for (Account a : accounts().values()) {
            if (a.device(sn) != null) {
                JSONObject u = new JSONObject(true);
                u.put("username", a.user);
                u.put("userId", a.id);
                u.put("maccount", a.id.equals(sMasters.get(sn)));
                users.add(u);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("data", users);
        Sim.reply(h, 5068, 0, out.toJSONString(), null, seq);
    }

    public static synchronized String devComment(String sn) {
        String c = sCurrent == null ? null : sCurrent.comments.get(sn);
        return c == null ? "" : c;
    }

    // ---- WeChat alarm push ----

    /** 5064 open / 5065 close / 5066 check (arg1 0 when open, WX_ALARM_NOT_OPEN when not); ex.str = sn. */
    public static synchronized void wxAlarm(int h, int what, String sn, int seq) {
        try {
            Account a = current(true);
            if (a.device(sn) == null) {
                throw new SimError(EFUN_ERROR.DEVICE_NOT_IN_ACCOUNT);
            }
            if (what == 5064) {
                a.wxAlarm.add(sn);
            } else if (what == 5065) {
                a.wxAlarm.remove(sn);
            } else if (!a.wxAlarm.contains(sn)) {
                throw new SimError(EFUN_ERROR.WX_ALARM_NOT_OPEN);
            }
            Sim.reply(h, what, 0, sn, null, seq);
        } catch (SimError e) {
            Sim.reply(h, what, e.code, sn, null, seq);
        }
    }

    /**
     * 5073: what the server offers a device beyond the device itself (devices.json "serverAbilities").
     * Request {"SerialNo":sn,"Abilities":["weixin.alarmnotify",...],...}; reply
     * {"SerialNo":sn,"Abilities":{"weixin.alarmnotify":true,...}} for the abilities asked (all when none are named).
     */
    public static synchronized void abilitySet(int h, String request, int seq) {
        try {
            JSONObject req = JSON.parseObject(request);
            Device d = req == null ? null : DeviceHost.device(req.getString("SerialNo"));
            if (d == null) {
                throw new SimError(EFUN_ERROR.DEVICE_NOT_EXIST);
            }
            JSONObject abilities = new JSONObject(true);
            JSONArray asked = req.getJSONArray("Abilities");
            if (asked != null) {
                for (int i = 0; i < asked.size(); i++) {
                    abilities.put(asked.getString(i), d.serverAbilities.getBooleanValue(asked.getString(i)));
                }
            } else {
                abilities.putAll(d.serverAbilities);
            }
            JSONObject out = new JSONObject(true);
            out.put("SerialNo", d.sn);
            out.put("Abilities", abilities);
            Sim.reply(h, 5073, 0, out.toJSONString(), null, seq);
        } catch (SimError e) {
            Sim.reply(h, 5073, e.code, null, null, seq);
        } catch (RuntimeException e) {
            Sim.reply(h, 5073, EFUN_ERROR.DEV_CONFIG_PARSE_ERROR, null, null, seq);
        }
    }

    // ---- share codes ----

    /** Share code of a device: "sn,user,pwd,type,time" (time = seconds since epoch when made), Base64 packed. */
    public static String encDevInfo(String sn, String user, String pwd, int type) {
        String text = sn + "," + user + "," + (pwd == null ? "" : pwd) + "," + type + "," + System.currentTimeMillis() / 1000;
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /** "sn,user,pwd,type,time" of a share code, "" when the text is not one. */
    public static String decDevInfo(String code) {
        try {
            String text = new String(Base64.decode(code.trim(), Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
            return text.split(",", -1).length == 5 ? text : "";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
