/*
 * A WebView subclass that adds no behaviour and passes each of its three constructors straight to
 * WebView.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XMWebView extends WebView {


	public XMWebView(Context context) {
		super(context);
	}

	public XMWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XMWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
