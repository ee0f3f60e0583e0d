/*
 * Shows AppPrivacyDlg on the login screen and checks how it loads its page and reports the user's
 * answer. show attaches a listener that appends each answer to the answers list, then shows the
 * dialog by tag and idles so its view exists. The first test checks the loaded URL and that the
 * loading dialog stays up until the page-finished callback, then agrees; the second disagrees.
 */
package com.sydevia.dialog;

import android.webkit.WebView;

import com.sydevia.activity.LoginPageActivity;
import com.sydevia.loginotherway.LoginByOtherWayTest;
import com.sydevia.widget.XMWebView;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Privacy agreement. Nothing in the app shows it (LoginPageActivity.checkAppPrivacy is never called), so
 * the dialog is shown on the login screen directly. The page is on a reserved .example host and the test's
 * WebView loads nothing: the test plays the end of the page load.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPrivacyDlgTest {

    private LoginPageActivity login;
    /**
     * Each onResult value is appended in order, so "[true]" means exactly one report, and it was
     * true.
     */
    private final List<Boolean> answers = new ArrayList<>();

    @Before
    public void setUp() {
        AppRobot.reset();
        login = LoginByOtherWayTest.loginScreen();
    }

    private AppPrivacyDlg show() {
        AppPrivacyDlg dlg = new AppPrivacyDlg();
        // The listener is set before show, so a report made as soon as the dialog is up is not
        // missed.
        dlg.setOnAppPrivacyResultListener(new AppPrivacyDlg.OnAppPrivacyResultListener() {
            @Override
            public void onResult(boolean agree) {
                answers.add(agree);
            }
        });
        dlg.show(login.getSupportFragmentManager(), "AppPrivacy");
        AppRobot.idle(1);
        return dlg;
    }

    @Test
    public void showsThePrivacyPageAndReportsTheChoice() {
        AppPrivacyDlg dlg = show();
        WebView page = dlg.getView().findViewById(R.id.app_privacy_content_wv);
        // The content view is the app's XMWebView subclass of WebView.
        assertTrue(page instanceof XMWebView);
        assertEquals("http://www.privacy-page.example/page/privacy.jsp", shadowOf(page).getLastLoadedUrl());
        assertTrue(LoadingDialog.getInstance(login).isShowing());
        // The loading dialog opened with the page; calling onPageFinished on the client the dialog
        // installed is what closes it.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        AppRobot.idle(1);
        assertFalse(LoadingDialog.getInstance(login).isShowing());

        // tv_sure both dismisses the dialog, so it is no longer added, and reports true once.
        dlg.getView().findViewById(R.id.tv_sure).performClick();
        AppRobot.idle(1);
        assertFalse(dlg.isAdded());
        assertEquals("[true]", answers.toString());
    }

    @Test
    public void disagreeIsReportedAsSuch() {
        // tv_cancel reports false, once.
        show().getView().findViewById(R.id.tv_cancel).performClick();
        AppRobot.idle(1);
        assertEquals("[false]", answers.toString());
    }
}
