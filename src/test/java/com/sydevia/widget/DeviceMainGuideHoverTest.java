/*
 * Checks that the first login shows the add-device guide, aligned with the title bar's add button;
 * that a tap on the guide's container removes it; and that a second login no longer shows it, so
 * the seen state outlives the activity. The guide is looked up in the window's decor view, which
 * also holds views added over the content.
 */
package com.sydevia.widget;

import android.view.View;
import android.view.ViewGroup;

import com.sydevia.MainActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first-use guide over the device list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMainGuideHoverTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void firstStartShowsTheGuideOnceAndATapClosesIt() {
        MainActivity main = AppRobot.loginDemo();
        View decor = main.getWindow().getDecorView();
        View addGuide = decor.findViewById(R.id.device_guide1);
        assertNotNull(addGuide);
        // The add guide sits at the height of the add button of the title.
        ViewGroup title = (ViewGroup) main.findViewById(R.id.device_title);
        int[] button = new int[2];
        ((ViewGroup) title.getChildAt(2)).getChildAt(0).getLocationOnScreen(button);
        // A zero top would let the equality pass even if layout never ran.
        assertTrue(button[1] > 0);
        assertEquals(button[1], addGuide.getTop());

        ((View) addGuide.getParent()).performClick();
        assertNull(decor.findViewById(R.id.device_guide1));

        main = AppRobot.loginDemo();
        assertNull(main.getWindow().getDecorView().findViewById(R.id.device_guide1));
    }
}
