package com.sydevia.manager;

import android.content.Context;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.base.BaseActivity;
import com.sydevia.data.ConfigView;
import com.sydevia.xinterface.OnConfigViewListener;
import com.ui.controls.dialog.LoadingDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device configs of one screen (its owner): reads (configType 0), saves (1) and commands (2)
 * for one device, keeps each parsed bean by config name and tells the owner's listener the
 * result. A ConfigView binds a view to one field of a config: updateConfigView shows the field,
 * saveConfig takes the view's value back.
 */
public class ConfigManager implements IFunSDKResult {
    public static final int TYPE_GET = 0;
    public static final int TYPE_SET = 1;
    public static final int TYPE_CMD = 2;

    private static final Map<String, ConfigManager> sManagers = new HashMap<String, ConfigManager>();

    private int mUserId;
    private Context mContext;
    private String mDevId;
    private OnConfigViewListener mListener;
    private int mSeq;
    private final SparseArray<Request> mRequests = new SparseArray<Request>();
    private final Map<String, Object> mConfigs = new HashMap<String, Object>();
    private final Map<String, Class<?>> mClasses = new HashMap<String, Class<?>>();
    private final Map<String, ConfigView> mConfigViews = new HashMap<String, ConfigView>();
    private final HandleConfigData<Object> mConfigData = new HandleConfigData<Object>();

    private static class Request {
        String name;
        int type;
        int channel;
        boolean loading;
    }

    private ConfigManager() {
        mUserId = FunSDK.RegUser(this);
    }

    /**
     * The manager of the owner (e.g. its class name); it works on devId and reports to listener.
     */
    public static synchronized ConfigManager getInstance(Context context, String owner, String devId,
                                                         OnConfigViewListener listener) {
        ConfigManager manager = sManagers.get(owner);
        if (manager == null) {
            manager = new ConfigManager();
            sManagers.put(owner, manager);
        }
        if (devId != null && !devId.equals(manager.mDevId)) {
            manager.mConfigs.clear();
        }
        manager.mContext = context;
        manager.mDevId = devId;
        manager.mListener = listener;
        return manager;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** The owner is gone: no more results reach it. */
    public static synchronized void removeListener(String owner) {
        ConfigManager manager = sManagers.remove(owner);
        if (manager != null) {
            manager.mListener = null;
            manager.mRequests.clear();
            FunSDK.UnRegUser(manager.mUserId);
        }
    }

    public Object getConfig(String name) {
        return mConfigs.get(name);
    }

    public void removeConfig(String name) {
        mConfigs.remove(name);
        mConfigViews.remove(name);
    }

    public void addConfigView(ConfigView view) {
        mConfigViews.put(view.getConfigName(), view);
    }

    /** Reads the config from the device; getConfig(name) then gives it as cls (a List for a list). */
    public void updateConfig(String name, int channel, Class<?> cls, boolean showLoading) {
        mClasses.put(name, cls);
        FunSDK.DevGetConfigByJson(mUserId, mDevId, name, 4096, channel, 5000, newRequest(name, TYPE_GET, channel, showLoading));
    }

    /** As updateConfig; the bound view of the config then shows its field. */
    public void updateConfigView(String name, int channel, Class<?> cls, boolean showLoading) {
        updateConfig(name, channel, cls, showLoading);
    }

    /**
     * Sends the kept bean of the config back to the device, with the bound view's value in it. A config
     * the device never gave (not supported, e.g. Camera.FishEye of a plain camera) is not sent.
     */
    public void saveConfig(String name, int channel, boolean showLoading) {
        Object bean = mConfigs.get(name);
        if (bean == null) {
            return;
        }
        ConfigView view = mConfigViews.get(name);
        if (view != null && view.getActivity() instanceof BaseActivity) {
            setField(bean, view.getKey(), ((BaseActivity) view.getActivity()).GetIntValue(view.getViewId()));
        }
        String fullName = HandleConfigData.getFullName(name, channel);
        FunSDK.DevSetConfigByJson(mUserId, mDevId, name, mConfigData.getSendData(fullName, bean), channel, 5000,
                newRequest(name, TYPE_SET, channel, showLoading));
    }

    /**
     * A device command: json is the whole request (its "Name" is the command's name); the reply
     * is kept as cls when cls is given. Results are reported under name.
     */
    public void sendCmd(String name, int cmdId, String json, Class<?> cls, boolean showLoading) {
        if (cls != null) {
            mClasses.put(name, cls);
        }
        String cmdName = name;
        JSONObject request = JSON.parseObject(json);
        if (request != null && request.getString("Name") != null) {
            cmdName = request.getString("Name");
        }
        FunSDK.DevCmdGeneral(mUserId, mDevId, cmdId, cmdName, 4096, 5000, json.getBytes(), -1,
                newRequest(name, TYPE_CMD, -1, showLoading));
    }

    private int newRequest(String name, int type, int channel, boolean showLoading) {
        Request r = new Request();
        r.name = name;
        r.type = type;
        r.channel = channel;
        r.loading = showLoading;
        if (showLoading && mContext != null) {
            LoadingDialog.getInstance(mContext).show();
        }
        mRequests.put(++mSeq, r);
        return mSeq;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        Request r = mRequests.get(ex.seq);
        if (r == null) {
            return 0;
        }
        mRequests.remove(ex.seq);
        if (r.loading && mContext != null) {
            LoadingDialog.getInstance(mContext).dismiss();
        }
        boolean ok = msg.arg1 >= 0;
        if (ok && r.type != TYPE_SET && mClasses.get(r.name) != null) {
            ok = ex.pData != null && mConfigData.getDataObj(G.ToString(ex.pData), mClasses.get(r.name));
            if (ok) {
                mConfigs.put(r.name, mConfigData.getObj());
                showConfigView(r.name);
            }
        }
        if (mListener != null) {
            if (ok) {
                mListener.onSuccess(r.name, r.type);
            } else {
                mListener.onFailed(r.name, r.type);
            }
        }
        return 0;
    }

    private void showConfigView(String name) {
        ConfigView view = mConfigViews.get(name);
        Object bean = mConfigs.get(name);
        if (view == null || !(view.getActivity() instanceof BaseActivity)) {
            return;
        }
        if (bean instanceof List && !((List<?>) bean).isEmpty()) {
            bean = ((List<?>) bean).get(0);
            mConfigs.put(name, bean);
        }
        Object value = getField(bean, view.getKey());
        if (value instanceof Number) {
            ((BaseActivity) view.getActivity()).SetValue(view.getViewId(), ((Number) value).intValue());
            View v = view.getView();
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    private static Object getField(Object bean, String key) {
        try {
            Field f = bean.getClass().getField(key);
            return f.get(bean);
        } catch (Exception e) {
            return null;
        }
    }

    private static void setField(Object bean, String key, int value) {
        try {
            Field f = bean.getClass().getField(key);
            if (f.getType() == int.class || f.getType() == Integer.class) {
                f.set(bean, value);
            }
        } catch (Exception e) {
            // The bean has no such public field: nothing to take from the view.
        }
    }
}
