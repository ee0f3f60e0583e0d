/*
 * Receives repository results: onSuccess gets the parsed value, and onFailed gets the SDK message
 * and content, or a tip.
 */
package com.sydevia.devset.IDR;

import android.os.Message;
import android.support.annotation.Nullable;

import com.lib.MsgContent;

public interface IDRCallback<T> {

    void onSuccess(@Nullable T t);

    void onFailed(@Nullable Message message, @Nullable MsgContent msgContent, @Nullable String tip);

}
