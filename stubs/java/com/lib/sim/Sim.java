// Part of the FunSDK stand-in (the vendor's native device SDK): the in-process world behind it. Holds the
// listener handles, delivers replies on the main looper and loads the world's data files.
package com.lib.sim;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The world: accounts ({@link Cloud}), devices ({@link DeviceHost}), players ({@link MediaHost}) and the
 * alarm push server ({@link AlarmHost}). Tests call {@link #reset()} between tests.
 */
public class Sim {
    private static final Map<Integer, IFunSDKResult> sListeners = new HashMap<>();
    private static int sNextHandle = 1;
    private static Handler sMain;

    /**
     * Back to the first-start state of every host (data files read again); replies still queued are
     * dropped. The app's handles stay registered: they are the app's, not the world's.
     */
    public static synchronized void reset() {
        if (sMain != null) {
            sMain.removeCallbacksAndMessages(null);
            sMain = null;
        }
        Cloud.reset();
        DeviceHost.reset();
        MediaHost.reset();
        AlarmHost.reset();
    }

    // ---- listener handles ----

    public static synchronized int register(IFunSDKResult listener) {
        int h = sNextHandle++;
        sListeners.put(h, listener);
        return h;
    }

    public static synchronized void unregister(int h) {
        sListeners.remove(h);
    }

    public static synchronized boolean isRegistered(int h) {
        return sListeners.containsKey(h);
    }

    /** h itself when it is listener's live handle, else a new handle for listener. */
    public static synchronized int getId(int h, IFunSDKResult listener) {
        return sListeners.get(h) == listener ? h : register(listener);
    }

    // ---- replies ----

    /** Reply for handle h, delivered later on the main looper (dropped if h is unregistered by then). */
    public static void reply(int h, int what, int arg1, int arg2, String str, byte[] pData, int seq) {
        replyDelayed(0, h, what, arg1, arg2, str, pData, seq, 0, 0);
    }

    public static void reply(int h, int what, int arg1, String str, byte[] pData, int seq) {
        reply(h, what, arg1, 0, str, pData, seq);
    }

    /** Reply carrying a player handle (ex.sender) and ex.arg3. */
    public static void replyDelayed(long delayMs, final int h, final int what, final int arg1, final int arg2,
                                    final String str, final byte[] pData, final int seq, final int sender, final int arg3) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                IFunSDKResult listener;
                synchronized (Sim.class) {
                    listener = sListeners.get(h);
                }
                if (listener == null) {
                    return;
                }
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                MsgContent ex = new MsgContent();
                ex.str = str;
                ex.pData = pData;
                ex.seq = seq;
                ex.sender = sender;
                ex.arg3 = arg3;
                listener.OnFunSDKResult(msg, ex);
            }
        };
        if (!isRegistered(h)) {
            return;
        }
        if (delayMs > 0) {
            main().postDelayed(r, delayMs);
        } else {
            main().post(r);
        }
    }

    static synchronized Handler main() {
        if (sMain == null) {
            sMain = new Handler(Looper.getMainLooper());
        }
        return sMain;
    }

    static void cancel(Runnable r) {
        main().removeCallbacks(r);
    }

    static void postDelayed(Runnable r, long delayMs) {
        main().postDelayed(r, delayMs);
    }

    // ---- data files (stubs/resources/com/lib/sim/...) ----

    /** Text of a data file beside the stand-in, or null when there is none. */
    static String resource(String name) {
        InputStream in = Sim.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    static JSONObject json(String name) {
        String text = resource(name);
        return text == null ? new JSONObject() : JSON.parseObject(text);
    }

    static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }
}
