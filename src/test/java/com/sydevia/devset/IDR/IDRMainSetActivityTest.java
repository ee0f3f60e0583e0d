package com.sydevia.devset.IDR;

import android.view.View;
import android.widget.TextView;

import com.ui.controls.ListSelectItem;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J76: the door-bell settings hub. */
@RunWith(RobolectricTestRunner.class)
public class IDRMainSetActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void hubWakesTheBellAndShowsTheRowsItSupports() {
        assertTrue(BellRobot.bell().sleeping);
        IDRMainSetActivity hub = BellRobot.openHub();
        assertFalse(BellRobot.bell().sleeping);
        ListSelectItem human = hub.findViewById(R.id.human_detection_set);
        assertEquals(View.VISIBLE, human.getVisibility());
        assertEquals("Human detection", ((TextView) human.findViewById(R.id.tv)).getText().toString());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.key_mananger).getVisibility());
        assertTrue(hub.findViewById(R.id.alarm_set).isEnabled());
    }
}
