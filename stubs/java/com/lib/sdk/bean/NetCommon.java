// Stand-in for the vendor SDK bean NetCommon (device JSON "NetWork.NetCommon"). The app reads none
// of its keys.
package com.lib.sdk.bean;

public class NetCommon {
}
