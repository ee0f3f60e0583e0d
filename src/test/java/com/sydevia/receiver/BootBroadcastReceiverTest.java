/*
 * Broadcasting ACTION_BOOT_COMPLETED must request AlarmPushService. boot() runs that service with
 * the recorded intent and returns it. With a stored login the devices are linked, except one whose
 * device_push_ setting is false. With last_login_type 2, a visitor login, the service stops itself
 * and registers no token.
 */
package com.sydevia.receiver;

import android.app.Application;
import android.content.Intent;

import com.lib.sim.AlarmHost;
import com.mobile.utils.SPUtil;
import com.sydevia.service.AlarmPushService;
import com.xm.csee.AppRobot;
import com.xm.csee.MyFireBaseMessagingServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm service starts when the phone boots. */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        AppRobot.reset();
        MyFireBaseMessagingServiceTest.loggedInOnce();
        app = RuntimeEnvironment.getApplication();
    }

    /** The phone boots; the service the app asked for runs. */
    private AlarmPushService boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRobot.idle(1);
        Intent it = shadowOf(app).getNextStartedService();
        assertEquals(AlarmPushService.class.getName(), it.getComponent().getClassName());
        // The service is built from the very intent the boot broadcast requested, so any extras in
        // it reach onStartCommand.
        AlarmPushService service = Robolectric.buildService(AlarmPushService.class, it).create().startCommand(0, 1).get();
        AppRobot.idle(1);
        return service;
    }

    @Test
    public void bootLinksTheAccountsDevicesForPush() {
        // The per-device push switch is stored under "device_push_" followed by the serial. False
        // keeps that serial from being linked.
        SPUtil.getInstance(app).setSettingParam("device_push_1a2b3c4d5e6f0002", false);
        boot();
        assertTrue(AlarmHost.token().length() > 0);
        assertTrue(AlarmHost.isLinked("1a2b3c4d5e6f0001"));
        assertTrue(AlarmHost.isLinked("1a2b3c4d5e6f0003"));
        // The user switched the bell's push off.
        assertFalse(AlarmHost.isLinked("1a2b3c4d5e6f0002"));
    }

    @Test
    public void visitorLoginHasNoPush() {
        SPUtil.getInstance(app).setSettingParam("last_login_type", 2);
        AlarmPushService service = boot();
        // With last_login_type 2 the service stops itself, and the alarm host never receives a
        // token.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(AlarmHost.token());
    }
}
