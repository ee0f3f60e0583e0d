// Stand-in for the vendor SDK bean GetAllDevListBean (one linked sub-device in a "GetAllDevList"
// command reply); isLinked, msgCount and tips are filled by the app.
package com.lib.sdk.bean;

public class GetAllDevListBean {
    public String DevName;
    public int DevType;
    public boolean Status;
    public boolean isLinked;
    public int msgCount;
    public String tips;
}
