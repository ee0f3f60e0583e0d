// Stand-in for the vendor SDK class com.lib.ClientMessage: the start-up advertisement the SDK fetched from the
// vendor's ad server. That server is not part of this world, so no advertisement is ever received.
package com.lib;

public class ClientMessage {
    /** Link of the last advertisement received: none. */
    public static String GetADUrl() {
        return "";
    }

    /** Local file of the last advertisement picture: none. */
    public static String GetPicPath() {
        return "";
    }
}
