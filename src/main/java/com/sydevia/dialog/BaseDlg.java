package com.sydevia.dialog;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lib.IFunSDKResult;
import com.xm.csee.R;

/**
 * Base of the app's own dialogs. Subclasses build a Dialog around a layout, take its clicks
 * (onClick) and FunSDK replies (OnFunSDKResult), and use the helpers here for the text table,
 * password fields and Wi-Fi security.
 */
public abstract class BaseDlg implements View.OnClickListener, IFunSDKResult {

    /** Authentication of the last setEncrype: "OPEN", "WPA" or "WPA2". */
    protected String sAuth;
    /** Cipher of the last setEncrype: "NONE", "WEP", "TKIP" or "AES". */
    protected String sEncrypType;

    /**
     * The part of a dialog layout whose texts are translated: the view with id layoutRoot, else
     * the layout itself when it is a ViewGroup, else null.
     */
    protected ViewGroup GetRootLayout(View base) {
        View root = base.findViewById(R.id.layoutRoot);
        if (root instanceof ViewGroup) {
            return (ViewGroup) root;
        }
        return base instanceof ViewGroup ? (ViewGroup) base : null;
    }

    /** Switches the password field id inside layout between hidden and shown text. */
    protected void SetShowPsd(View layout, int id) {
        EditText et = (EditText) layout.findViewById(id);
        if (et == null) {
            return;
        }
        boolean show = et.getTransformationMethod() instanceof PasswordTransformationMethod;
        et.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        et.setSelection(et.getText().length());
    }

    /**
     * Sets sAuth and sEncrypType from a scan result's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]"
     * gives WPA2 / AES, "[WPA-PSK-TKIP]" WPA / TKIP, "[WEP]" OPEN / WEP and "[ESS]" OPEN / NONE.
     */
    protected void setEncrype(String capabilities) {
        String caps = capabilities == null ? "" : capabilities.toUpperCase();
        if (caps.contains("WPA2") || caps.contains("RSN")) {
            sAuth = "WPA2";
        } else if (caps.contains("WPA")) {
            sAuth = "WPA";
        } else {
            sAuth = "OPEN";
        }
        if (caps.contains("CCMP") || caps.contains("AES")) {
            sEncrypType = "AES";
        } else if (caps.contains("TKIP")) {
            sEncrypType = "TKIP";
        } else if (caps.contains("WEP")) {
            sEncrypType = "WEP";
        } else {
            sEncrypType = caps.contains("WPA") ? "AES" : "NONE";
        }
    }
}
