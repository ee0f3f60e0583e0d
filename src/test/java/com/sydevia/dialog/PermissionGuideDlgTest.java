/*
 * Shows PermissionGuideDlg on the login screen and checks which guide URL it loads for the phone's
 * make and what it reports. show attaches a listener that collects answers, shows the dialog by
 * tag and returns its WebView. The make is set through ShadowBuild before the dialog is created.
 * The first test plays the page start and finish to see the loading dialog come and go, then
 * confirms; the second uses a make with no guide of its own and cancels.
 */
package com.sydevia.dialog;

import android.webkit.WebView;

import com.sydevia.activity.LoginPageActivity;
import com.sydevia.loginotherway.LoginByOtherWayTest;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Permission guide: the page for the phone's make (on a reserved .example host; the test's WebView
 * loads nothing). Like the privacy dialog it is shown by nothing in the app, so the test shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideDlgTest {

    private LoginPageActivity login;
    /**
     * Each onResult value is appended in order; the tests read the first.
     */
    private final List<Boolean> answers = new ArrayList<>();

    @Before
    public void setUp() {
        AppRobot.reset();
        login = LoginByOtherWayTest.loginScreen();
    }

    private WebView show(PermissionGuideDlg dlg) {
        dlg.setOnPermissionResultListener(new PermissionGuideDlg.OnPermissionResultListener() {
            @Override
            public void onResult(boolean ok) {
                answers.add(ok);
            }
        });
        dlg.show(login.getSupportFragmentManager(), "PermissionGuide");
        AppRobot.idle(1);
        return dlg.getView().findViewById(R.id.premission_guide_content_wv);
    }

    @Test
    public void showsTheGuideForThePhoneAndReportsOpenSettings() {
        // The make is set before the dialog is built; the loaded URL carries it lower-cased as
        // os=xiaomi, with lan=en.
        ShadowBuild.setManufacturer("Xiaomi");
        PermissionGuideDlg dlg = new PermissionGuideDlg();
        WebView page = show(dlg);
        assertEquals("https://guide.example?lan=en&os=xiaomi", shadowOf(page).getLastLoadedUrl());
        // Here the loading dialog comes up on onPageStarted, so the test plays the start of the
        // load as well as its end.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        assertTrue(LoadingDialog.getInstance(login).isShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(LoadingDialog.getInstance(login).isShowing());

        // tv_sure dismisses the dialog and reports true.
        dlg.getView().findViewById(R.id.tv_sure).performClick();
        AppRobot.idle(1);
        assertFalse(dlg.isAdded());
        assertEquals(Boolean.TRUE, answers.get(0));
    }

    @Test
    public void otherPhonesGetTheGeneralGuide() {
        // With this manufacturer and brand the URL has no os parameter, only lan=en.
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        PermissionGuideDlg dlg = new PermissionGuideDlg();
        assertEquals("https://guide.example?lan=en", shadowOf(show(dlg)).getLastLoadedUrl());
        // tv_cancel reports false.
        dlg.getView().findViewById(R.id.tv_cancel).performClick();
        AppRobot.idle(1);
        assertEquals(Boolean.FALSE, answers.get(0));
    }
}
