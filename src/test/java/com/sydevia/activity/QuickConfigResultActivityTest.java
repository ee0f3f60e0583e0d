package com.sydevia.activity;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.lib.sim.DeviceHost;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.AppRobot;
import com.xm.csee.PhoneWifi;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickConfigResultActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).isFirstTimeUseXWorld();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PhoneWifi.join("HomeWiFi", 2437);
        PhoneWifi.scan(PhoneWifi.network("HomeWiFi", 2437));
    }

    @Test
    public void quickConfigAddsDevice() throws Exception {
        MainActivity main = AppRobot.loginDemo();
        ((XTitleBar) main.findViewById(R.id.device_title)).getRightBtn().performClick();
        Activity add = AppRobot.next(main);
        add.findViewById(R.id.add_by_quick_config).performClick();
        Activity remind = AppRobot.next(add);
        remind.findViewById(R.id.remind_btn_nextstep).performClick();
        AppRobot.idle(1);
        Activity route = AppRobot.next(remind);
        ((EditText) route.findViewById(R.id.wifi_psd)).setText("router-pass");
        route.findViewById(R.id.btn_route_set).performClick();
        Thread.sleep(500);
        AppRobot.idle(1);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Activity quick = AppRobot.next(route);
        System.out.println("QUICK " + quick);
        AppRobot.idle(2);
        System.out.println("NEW " + DeviceHost.device("1a2b3c4d5e6f0005"));
        Activity psd = AppRobot.next(quick);
        System.out.println("PSD " + psd);
    }
}
