/*
 * Tests the product-check web page. A scan link in the page is caught by its WebViewClient and
 * opens the scanner, and the scanned text decides what the WebView loads next. scan plays both
 * halves of that round trip; the tests then read the last loaded URL and any toast.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.dtr.zxing.activity.CaptureActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Product check: a scanned code is checked before its page is opened. */
@RunWith(RobolectricTestRunner.class)
public class VerifiProductActivityTest {

    private VerifiProductActivity page;
    private WebView web;

    @Before
    public void setUp() {
        AppRobot.reset();
        page = AppRobot.start(VerifiProductActivity.class);
        // Kept so tests can read the last URL it loaded.
        web = (WebView) page.findViewById(R.id.webview);
    }

    /** The page's scan link opens the scanner; it answers with what it read. */
    private void scan(String read) {
        // Feeds the scan link straight to the page's WebViewClient, as a tap on it would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.vendor.example/user/act/scanCode.html");
        Intent scanner = AppRobot.nextIntent(page);
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The reply carries the read text under core_result, with result code 0.
        shadowOf(page).receiveResult(scanner, 0, new Intent().putExtra("core_result", read));
    }

    @Test
    public void aScannedCodeOpensItsCheck() {
        // The code value, AB12CD34 here, taken up to the semicolon, becomes the file name of the
        // loaded check page.
        scan("code=AB12CD34;sn=1");
        assertEquals("http://m.vendor.example/user/act/verific_authentic/code/AB12CD34.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aCodeOfWrongFormIsRefused() {
        // A code with a hyphen gets a toast, and the last loaded page stays the base check page.
        scan("code=AB-12;");
        assertEquals("This code is not valid", ShadowToast.getTextOfLatestToast());
        assertEquals("http://m.vendor.example/user/act/verific_authentic.html", shadowOf(web).getLastLoadedUrl());
    }
}
