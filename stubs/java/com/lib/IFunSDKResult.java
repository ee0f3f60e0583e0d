// Stand-in for the vendor SDK callback interface com.lib.IFunSDKResult: receives every FunSDK reply.
package com.lib;

import android.os.Message;

public interface IFunSDKResult {
    /** msg.what = reply id, msg.arg1 = result (< 0 error code), msg.arg2 = count/progress where used. */
    int OnFunSDKResult(Message msg, MsgContent ex);
}
