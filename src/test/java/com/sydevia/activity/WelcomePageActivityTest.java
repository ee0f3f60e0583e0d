/*
 * Tests the launch screen. Once permissions are granted, it opens the login screen within three
 * seconds, unless told not to show the app or refused storage permission. It stores push alarms
 * and add-device serials from incoming intents in DataCenter for later screens. Each test builds
 * the activity with Robolectric, moves the main looper's clock on where timing matters, and reads
 * the started intent, the finishing state or DataCenter fields. setUp clears both DataCenter
 * fields because DataCenter.Instance() is shared between tests.
 */
package com.sydevia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.lib.sdk.bean.PushMsgBean;
import com.mobile.main.DataCenter;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and routing of push and view intents at launch. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest {

    @Before
    public void setUp() {
        DataCenter.Instance().mToBeTreatedPushMsg = null;
        DataCenter.Instance().mTurnToAddDevSN = null;
    }

    /**
     * Without these grants the screen first asks for storage permission, as the denial test shows.
     */
    private static void grantStorageAndPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * An explicit launcher intent, like the one the home screen sends.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelcomePageActivity.class);
    }

    @Test
    public void launcherCountsDownToTheLoginScreenInEnglish() {
        grantStorageAndPhone();
        Activity welcome = Robolectric.buildActivity(WelcomePageActivity.class, launcher()).setup().get();
        // Moves the looper clock on three seconds so the delayed move to login runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WelcomePageActivity", next.getStringExtra("fromActivity"));
        assertTrue(welcome.isFinishing());

        // Builds the login screen from that intent to check its English labels.
        Activity login = Robolectric.buildActivity(LoginPageActivity.class, next).setup().get();
        assertEquals("Log in", ((TextView) login.findViewById(R.id.login_page_btn_login)).getText().toString());
        assertEquals("Register", ((TextView) login.findViewById(R.id.login_page_tv_register)).getText().toString());
    }

    @Test
    public void deniedStoragePermissionClosesTheApp() {
        ActivityController<WelcomePageActivity> controller = Robolectric.buildActivity(WelcomePageActivity.class, launcher()).setup();
        WelcomePageActivity welcome = controller.get();
        // Storage is the first permission requested.
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Answers the request as denied, which brings up the screen's permission dialog.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The permission dialog explains the need; the user cancels it.
        DialogFragment dialog = (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("mPermissionDialog");
        // Cancel on the dialog finishes the welcome screen.
        dialog.getView().findViewById(R.id.permission_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        // Even after the countdown time, no started intent opens login; intents with no component
        // are let through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (Intent i; (i = shadowOf(welcome).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(LoginPageActivity.class.getName()));
        }
    }

    @Test
    public void pushIntentIsKeptForTheDeviceList() {
        grantStorageAndPhone();
        // Action and extras as a push notification delivers them.
        Intent push = new Intent("xm.intent.action.Push").setClass(RuntimeEnvironment.getApplication(), WelcomePageActivity.class)
                .putExtra("alarmSn", "0123456789abcdef").putExtra("alarmId", "42")
                .putExtra("alarmEvent", "VideoMotion").putExtra("alarmTime", "2026-12-16 10:00:00");
        // Building alone is enough, since the push is stored during setup.
        Robolectric.buildActivity(WelcomePageActivity.class, push).setup();

        PushMsgBean msg = DataCenter.Instance().mToBeTreatedPushMsg;
        assertEquals("0123456789abcdef", msg.getSn());
        assertEquals("42", msg.getAlarmID());
        assertEquals("VideoMotion", msg.getAlarmEvent());
    }

    @Test
    public void viewLinkKeepsOnlyAValidSerialNumber() {
        grantStorageAndPhone();
        // A serial containing a space is not stored; a 16-hex-character one is.
        Robolectric.buildActivity(WelcomePageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tontonsee://add?sn=bad sn"))).setup();
        assertNull(DataCenter.Instance().mTurnToAddDevSN);

        Robolectric.buildActivity(WelcomePageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tontonsee://add?sn=0123456789abcdef"))).setup();
        assertEquals("0123456789abcdef", DataCenter.Instance().mTurnToAddDevSN);
    }

    @Test
    public void viewLinkWithPushActionCarriesTheAlarm() {
        grantStorageAndPhone();
        // A view link whose action parameter names the push action is handled as a push, with its
        // query parameters read as alarm extras.
        Robolectric.buildActivity(WelcomePageActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("tontonsee://push?action=xm.intent.action.Push&alarmSn=0123456789abcdef&alarmId=7"))).setup();
        assertEquals("7", DataCenter.Instance().mToBeTreatedPushMsg.getAlarmID());
    }

    @Test
    public void isShowAppFalseClosesWithoutLogin() {
        grantStorageAndPhone();
        // With isShowAPP false, the screen finishes after three seconds and starts nothing.
        Activity welcome = Robolectric.buildActivity(WelcomePageActivity.class,
                launcher().putExtra("isShowAPP", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
