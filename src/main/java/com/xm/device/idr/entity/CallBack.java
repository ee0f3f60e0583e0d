package com.xm.device.idr.entity;

import android.os.Message;

import com.lib.MsgContent;

/**
 * Result of a door-bell request (wake-up, state, storage): onSuccess with the result, onFail with a
 * status the request itself decided, onError with the SDK reply that failed.
 */
public interface CallBack<E> {

    void onSuccess(E result);

    void onFail(int errorCode);

    void onError(Message msg, MsgContent ex);
}
