// Stand-in for the vendor SDK bean AlarmModeMenuBean (one row of the alarm-mode menu; not device JSON).
package com.lib.sdk.bean;

public class AlarmModeMenuBean {
    /** Drawable resource id. */
    public int icon;
    public String title;
    public String content;
}
