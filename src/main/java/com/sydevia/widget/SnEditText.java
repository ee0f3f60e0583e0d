/*
 * An EditText that intercepts paste to read device details from a code on the clipboard.
 * FunSDK.DecDevInfo decodes the clipboard text into comma-separated fields: serial number first,
 * password third, an integer type fourth and, optionally, a creation time in seconds fifth. A
 * valid code puts only the serial number in the field and keeps the rest for the getters. An
 * expired code clears the field and sets mIsInvalid to false, and anything else is pasted as
 * usual.
 */
package com.sydevia.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lib.FunSDK;
import com.mobile.utils.XUtils;

public class SnEditText extends EditText {
    private static final int ID_PASTE = android.R.id.paste;
    private String mInfo;
    private String mDevSn;
    private String mDevPsd = "";
    /**
     * Starts true; set false only by an expired paste and back to true by a valid one.
     */
    private boolean mIsInvalid = true;
    private int mType;

    public SnEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case ID_PASTE:
                ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != clip && null != clip.getText()) {
                    // Kept even when the fields below are rejected.
                    mInfo = FunSDK.DecDevInfo(clip.getText().toString());
                    String[] strs = mInfo.split(",");
                    //如果过期时间超过三十分钟（1800秒）就判定无效。将mIsInvalid置为false;
                    if(strs.length >= 5 && XUtils.isInteger(strs[4])) {
                        long nowTimes = System.currentTimeMillis() / 1000;
                        long oldTimes = Long.parseLong(strs[4]);
                        // E.g. now 10000 and a stored time of 8000: 2000 seconds is past 1800, so
                        // the code is refused.
                        if (nowTimes - oldTimes > 30 * 60) {
                            mIsInvalid = false;
                            setText("");
                            return true;
                        }
                    }
                    // Without a valid type, the superclass pastes the raw clipboard text and the
                    // stored details stay as they were.
                    if (strs.length < 4 || !XUtils.isInteger(strs[3])) {
                        break;
                    }
                    mIsInvalid =true;
                    mDevSn = strs[0];
                    // The second field is not used.
                    mDevPsd = strs[2];
                    mType =Integer.parseInt(strs[3]);
                    setText(mDevSn);
                    // The code is replaced by its serial number, so it is not pasted as well.
                    return true;
                }
                break;
        }
        return super.onTextContextMenuItem(id);
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public String getDevSn() {
        return mDevSn;
    }

    public void setDevSn(String devSn) {
        mDevSn = devSn;
    }

    public String getDevPsd() {
        return mDevPsd;
    }

    public void setDevPsd(String devPsd) {
        mDevPsd = devPsd;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isInvalid() {
        return mIsInvalid;
    }

    public void setInvalid(boolean invalid) {
        mIsInvalid = invalid;
    }
}
