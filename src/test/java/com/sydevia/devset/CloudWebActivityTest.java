/*
 * Opens the cloud storage page from both the camera settings hub and the bell's hub, and checks
 * the state text together with the URL the WebView loaded. setUp points the page's address setting
 * at a local URL. Another test removes the active network before the tap and expects a toast
 * instead of a launch.
 */
package com.sydevia.devset;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.BellRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The cloud page from the camera's and the bell's settings, pointed by its setting at this machine. */
@RunWith(RobolectricTestRunner.class)
public class CloudWebActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        // Stored after the reset, so the page builds its address from this base. The device serial
        // is appended as the sn query parameter.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("cloud_web_url", "http://127.0.0.1:8080/cloud");
    }

    /** Taps the hub's cloud row: the page it opens shows the device's state and loads its address. */
    private static String cloudOf(Activity hub) {
        hub.findViewById(R.id.storage_cloud).performClick();
        Activity page = AppRobot.next(hub);
        AppRobot.idle(1);
        return ((TextView) page.findViewById(R.id.web_state)).getText() + " " + shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void cloudRowsOpenTheDevicesPage() {
        assertEquals("Cloud storage: Not activated http://127.0.0.1:8080/cloud?sn=" + DevSettingActivityTest.CAMERA,
                cloudOf(DevSettingActivityTest.open()));
        // The bell's hub opens the same page with the bell's serial in place of the camera's.
        assertEquals("Cloud storage: Not activated http://127.0.0.1:8080/cloud?sn=" + BellRobot.SN, cloudOf(BellRobot.openHub()));
    }

    @Test
    public void withoutNetworkTheCloudPageStaysClosed() {
        Activity hub = DevSettingActivityTest.open();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is what the screen reads as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        hub.findViewById(R.id.storage_cloud).performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // With no network, the tap only shows the toast: nextIntent is null.
        assertNull(AppRobot.nextIntent(hub));
    }
}
