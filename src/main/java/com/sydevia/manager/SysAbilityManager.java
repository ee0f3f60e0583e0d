/*
 * Asks the vendor server which services a device has and delivers the answers asynchronously
 * through listeners. isSupports expands each name into full keys. If the per-device cache already
 * holds every key and no refresh was asked, it answers at once. Otherwise it files a Pending under
 * a new sequence number and sends one server request. OnFunSDKResult matches the reply by that
 * number, updates the cache and calls the listener. isSupport wraps isSupports and reduces the map
 * to one boolean.
 */
package com.sydevia.manager;

import android.os.Message;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the vendor server offers a device beyond the device itself (SysGetDevAbilitySetFromServer,
 * 5073), e.g. the cloud storage "xmc.service". A paid service is asked as its three states
 * "<name>.support" (can be bought), "<name>.enable" (was bought) and "<name>.normal" (in use);
 * a name that already ends in one of them is asked as it is. Answers are kept per device until
 * asked again with refresh or resetAllData.
 */
public class SysAbilityManager implements IFunSDKResult {
    private static final String[] SERVICE_STATES = {"support", "enable", "normal"};
    private static SysAbilityManager sInstance;

    private int mUserId;
    private int mSeq;
    /**
     * Maps device id to full ability key to answer. Only replies that parsed write to it, and only
     * resetAllData empties it.
     */
    private final Map<String, Map<String, Boolean>> mCache = new HashMap<String, Map<String, Boolean>>();
    /**
     * Keyed by the seq sent with each request, so overlapping requests each reach their own
     * listener.
     */
    private final SparseArray<Pending> mPending = new SparseArray<Pending>();

    public interface OnSysAbilityResultLisener<T> {
        void onSupportResult(T result);
    }

    private static class Pending {
        String devId;
        List<String> keys;
        OnSysAbilityResultLisener<Map<String, Boolean>> listener;
    }

    private SysAbilityManager() {
        mUserId = FunSDK.RegUser(this);
    }

    public static synchronized SysAbilityManager getInstance() {
        if (sInstance == null) {
            sInstance = new SysAbilityManager();
        }
        return sInstance;
    }

    /** Answers every ability asked, in one map keyed by the full ability names. */
    public void isSupports(String devId, boolean refresh, OnSysAbilityResultLisener<Map<String, Boolean>> listener,
                           String... abilities) {
        List<String> keys = new ArrayList<String>();
        // E.g. "xmc.service" becomes "xmc.service.support", "xmc.service.enable" and
        // "xmc.service.normal", while "xmc.service.enable" is kept as one key.
        for (String ability : abilities) {
            if (isState(ability)) {
                keys.add(ability);
            } else {
                for (String state : SERVICE_STATES) {
                    keys.add(ability + "." + state);
                }
            }
        }
        Map<String, Boolean> known = mCache.get(devId);
        // It is a cache hit only when every expanded key is known. The listener then runs on the
        // caller's thread, before isSupports returns.
        if (!refresh && known != null && known.keySet().containsAll(keys)) {
            listener.onSupportResult(pick(known, keys));
            return;
        }
        Pending p = new Pending();
        p.devId = devId;
        p.keys = keys;
        p.listener = listener;
        // The pre-increment makes the first seq 1, and the same value is passed to the request
        // below.
        mPending.put(++mSeq, p);
        // An ordered JSON object, so SerialNo comes before Abilities in the request text.
        JSONObject request = new JSONObject(true);
        request.put("SerialNo", devId);
        request.put("Abilities", new JSONArray(new ArrayList<Object>(keys)));
        FunSDK.SysGetDevAbilitySetFromServer(mUserId, request.toJSONString(), mSeq);
    }

    public void isSupport(String devId, final String ability, boolean refresh,
                          final OnSysAbilityResultLisener<Boolean> listener) {
        isSupports(devId, refresh, new OnSysAbilityResultLisener<Map<String, Boolean>>() {
            @Override
            public void onSupportResult(Map<String, Boolean> result) {
                // A plain name answers only its ".support" state, e.g. "xmc.service" reads
                // "xmc.service.support". A missing key counts as false.
                Boolean value = result.get(isState(ability) ? ability : ability + "." + SERVICE_STATES[0]);
                listener.onSupportResult(value != null && value);
            }
        }, ability);
    }

    /**
     * Only cached answers are dropped. Requests still pending are answered as usual.
     */
    public void resetAllData() {
        mCache.clear();
    }

    private static boolean isState(String ability) {
        for (String state : SERVICE_STATES) {
            // The dot is part of the match, so "xmc.serviceenable" is not a state and still gets
            // expanded.
            if (ability.endsWith("." + state)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Boolean> pick(Map<String, Boolean> known, List<String> keys) {
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        for (String key : keys) {
            Boolean value = known.get(key);
            // A null entry becomes false, so every asked key is present in the result.
            result.put(key, value != null && value);
        }
        return result;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        Pending p = mPending.get(ex.seq);
        // Other message types and seqs not filed here are left alone. A pending request is removed
        // only once its reply arrives.
        if (msg.what != 5073 || p == null) {
            return 0;
        }
        mPending.remove(ex.seq);
        Map<String, Boolean> known = mCache.get(p.devId);
        if (known == null) {
            known = new HashMap<String, Boolean>();
            mCache.put(p.devId, known);
        }
        JSONObject abilities = null;
        // A negative arg1, no reply text or text that fails to parse all leave abilities null.
        if (msg.arg1 >= 0 && ex.str != null) {
            try {
                JSONObject reply = JSON.parseObject(ex.str);
                abilities = reply == null ? null : reply.getJSONObject("Abilities");
            } catch (RuntimeException e) {
                abilities = null;
            }
        }
        // A failed question counts as "not offered" and is asked again next time.
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        for (String key : p.keys) {
            boolean value = abilities != null && abilities.getBooleanValue(key);
            result.put(key, value);
            // After a parsed reply, every asked key is cached, including those the reply omits,
            // which getBooleanValue reads as false.
            if (abilities != null) {
                known.put(key, value);
            }
        }
        p.listener.onSupportResult(result);
        return 0;
    }
}
