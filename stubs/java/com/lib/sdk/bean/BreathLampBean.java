// Stand-in for the vendor SDK bean BreathLampBean (device JSON "System.OpenBreathLamp"). The app
// reads none of its keys.
package com.lib.sdk.bean;

public class BreathLampBean {
}
