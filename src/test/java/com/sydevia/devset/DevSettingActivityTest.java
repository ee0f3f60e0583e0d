package com.sydevia.devset;

import android.widget.ListView;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.fragment.DeviceFragment;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J68: the camera settings hub, opened from the settings button of the device list. */
@RunWith(RobolectricTestRunner.class)
public class DevSettingActivityTest {
    static final String CAMERA = "1a2b3c4d5e6f0001";

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    /** Logs in as demo and taps the settings button of the device sn in the list: the screen the app opens. */
    static <T extends android.app.Activity> T open(String sn) {
        // The device list's first-use guide is not the subject here.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("first_time_use_xworld", false);
        MainActivity main = AppRobot.loginDemo();
        DeviceFragment list = (DeviceFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        ListView lv = main.findViewById(R.id.main_lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof SDBDeviceInfo && sn.equals(G.ToString(((SDBDeviceInfo) o).st_0_Devmac))) {
                list.set(i);
            }
        }
        @SuppressWarnings("unchecked")
        T shown = (T) AppRobot.next(main);
        AppRobot.idle(2);
        return shown;
    }

    static DevSettingActivity open() {
        return open(CAMERA);
    }
}
