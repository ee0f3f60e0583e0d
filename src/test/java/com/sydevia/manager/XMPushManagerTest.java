/*
 * Logs into the demo account and takes the service start that the login requested. It runs
 * AlarmPushService with that intent, then checks that the simulated alarm host got a non-empty
 * token and links for all four demo serials, and that mPushType ended at 2.
 */
package com.sydevia.manager;

import android.app.Application;
import android.content.Intent;

import com.lib.sim.AlarmHost;
import com.mobile.main.DataCenter;
import com.sydevia.service.AlarmPushService;
import com.xm.csee.AppRobot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm service registers the phone with the alarm server and links the account's devices. */
@RunWith(RobolectricTestRunner.class)
public class XMPushManagerTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        DataCenter.Instance().setLoginSType(0);
    }

    @Test
    public void loginRegistersThePhoneAndLinksEveryDevice() {
        AppRobot.loginDemo();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        // The recorded intent is replayed by hand, because Robolectric only records started
        // services and does not run them.
        Robolectric.buildService(AlarmPushService.class, started).create().startCommand(0, 1);
        AppRobot.idle(1);

        assertTrue(AlarmHost.token().length() > 0);
        for (String sn : new String[]{"1a2b3c4d5e6f0001", "1a2b3c4d5e6f0002", "1a2b3c4d5e6f0003", "1a2b3c4d5e6f0004"}) {
            // The serial is passed as the assertion message, so a failure names the device that
            // was not linked.
            assertTrue(sn, AlarmHost.isLinked(sn));
        }
        // Google push is tried as well while the phone supports it.
        assertEquals(2, DataCenter.Instance().mPushType);
    }
}
