/*
 * Drives the app under Robolectric from the demo login to a camera's settings hub, then checks
 * where each hub row leads and how the cloud-storage row reads for each device. The static
 * open(sn) is the shared entry point: it logs in, finds the list row whose device matches sn,
 * selects it and returns the activity that follows. Other test classes reuse it together with the
 * two serial constants. Each test starts from AppRobot.reset in setUp, so state left by an earlier
 * test does not carry over.
 */
package com.sydevia.devset;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.fragment.DeviceFragment;
import com.ui.controls.ListSelectItem;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The camera settings hub, opened from the settings button of the device list. */
@RunWith(RobolectricTestRunner.class)
public class DevSettingActivityTest {
    static final String CAMERA = "1a2b3c4d5e6f0001";
    static final String FISH_EYE = "1a2b3c4d5e6f0004";

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    /** Logs in as demo and taps the settings button of device sn in the list: the screen the app opens. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(String sn) {
        // The device list's first-use guide is not the subject here.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("first_time_use_xworld", false);
        MainActivity main = AppRobot.loginDemo();
        DeviceFragment list = (DeviceFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        ListView lv = main.findViewById(R.id.main_lv);
        // Every row is scanned, and items that are not devices are skipped by the instanceof
        // check; if no row matches, nothing is selected and the result is whatever AppRobot.next
        // reports.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof SDBDeviceInfo && sn.equals(G.ToString(((SDBDeviceInfo) o).st_0_Devmac))) {
                list.set(i);
            }
        }
        // T is erased, so a caller that asks for the wrong activity type gets a ClassCastException
        // at its own assignment, not here.
        T shown = (T) AppRobot.next(main);
        AppRobot.idle(2);
        return shown;
    }

    public static DevSettingActivity open() {
        return open(CAMERA);
    }

    private static String opens(Activity hub, int row) {
        hub.findViewById(row).performClick();
        // The clicked row must start an explicit intent, because the component's class name is
        // what gets compared.
        return AppRobot.nextIntent(hub).getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        DevSettingActivity hub = open();
        assertEquals(DevBasicSettingActivity.class.getName(), opens(hub, R.id.basic_set));
        assertEquals(DevPsdManageActivity.class.getName(), opens(hub, R.id.psd_manage));
        assertEquals(DevDyncAlarmActivity.class.getName(), opens(hub, R.id.dync_alarm));
        assertEquals(DevStorageSettingActivity.class.getName(), opens(hub, R.id.storage_manage));
        assertEquals(DevAdvancedSettingActivity.class.getName(), opens(hub, R.id.advanced_set));
        assertEquals(DevAboutSettingActivity.class.getName(), opens(hub, R.id.general));
        assertEquals(View.GONE, hub.findViewById(R.id.psd_and_per).getVisibility());
    }

    @Test
    public void cloudRowTellsThatNothingWasBought() {
        ListSelectItem cloud = open().findViewById(R.id.storage_cloud);
        assertEquals(View.VISIBLE, cloud.getVisibility());
        assertEquals(FunSDK.TS("not_opened"), cloud.getRightText());

        // Reset again so that the second login, for FISH_EYE, does not build on the state of the
        // first.
        AppRobot.reset();
        // The cast fixes T, which would otherwise be inferred as its bound, Activity.
        ListSelectItem none = ((DevSettingActivity) open(FISH_EYE)).findViewById(R.id.storage_cloud);
        assertEquals(View.GONE, none.getVisibility());
    }
}
