// Stand-in for the vendor SDK class com.lib.MsgContent: the payload delivered with a FunSDK reply.
package com.lib;

import com.basic.G;

public class MsgContent {
    /** name of the config/command, device id, user name, file path... as the reply defines */
    public String str;
    /** JSON text (UTF-8) or marshalled structs */
    public byte[] pData;
    /** the seq the request was made with */
    public int seq;
    /** the player handle for media replies */
    public int sender;
    public int arg3;

    @Override
    public String toString() {
        return "MsgContent[str=" + str + ",seq=" + seq + ",sender=" + sender + ",arg3=" + arg3
                + ",pData=" + (pData == null ? "null" : pData.length + " bytes: " + G.ToString(pData)) + "]";
    }
}
