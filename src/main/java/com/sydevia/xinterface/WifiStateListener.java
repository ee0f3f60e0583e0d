/*
 * Three network callbacks. Two take the previous NetworkInfo.DetailedState, an int state and a
 * wifi id string; the third takes a connected flag. DISCONNECT, CONNECTING and CONNECTED number
 * the states 0 to 2.
 */
package com.sydevia.xinterface;

import android.net.NetworkInfo;

public interface WifiStateListener {
    int DISCONNECT = 0;
    int CONNECTING = 1;
    int CONNECTED = 2;
    // 接收注册观察者的消息
    void onNetWorkState(NetworkInfo.DetailedState oldstate, int state, String wifisid);

    // 接收NetworkChangeReceiver中wifi变化的消息
    void onNetWorkChange(NetworkInfo.DetailedState oldstate, int state, String wifisid);

    // 接收是否连接wifi的广播
    void onIsWiFiAvailable(boolean isConnect);
}
