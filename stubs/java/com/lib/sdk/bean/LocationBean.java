// Stand-in for the vendor SDK bean LocationBean (device JSON "General.Location"). The app only
// hands it to the time-zone sync and reads none of its keys here.
package com.lib.sdk.bean;

public class LocationBean {
}
