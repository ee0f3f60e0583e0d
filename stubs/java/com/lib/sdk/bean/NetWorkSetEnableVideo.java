// Stand-in for the vendor SDK bean NetWorkSetEnableVideo (device JSON "NetWork.SetEnableVideo").
package com.lib.sdk.bean;

public class NetWorkSetEnableVideo {
    /** Keep recordings on the device's card. */
    public boolean Enable;
}
