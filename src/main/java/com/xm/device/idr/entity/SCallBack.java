/*
 * Supplies empty bodies for onSuccess, onFail and onError, so a caller can override only what it
 * needs.
 */
package com.xm.device.idr.entity;

import android.os.Message;

import com.lib.MsgContent;

public class SCallBack<E> implements CallBack<E> {

    @Override
    public void onSuccess(E result) {

    }

    @Override
    public void onFail(int errorCode) {

    }

    @Override
    public void onError(Message msg, MsgContent ex) {

    }
}
