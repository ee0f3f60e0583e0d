package com.sydevia.devset;

import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The timing-task date screen: a stub that only shows the playback layout; nothing in the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class TimingTaskDateSelectActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void opensOnThePlaybackLayout() {
        TimingTaskDateSelectActivity a = AppRobot.start(TimingTaskDateSelectActivity.class);
        AppRobot.idle(1);
        assertNotNull(a.findViewById(R.id.playback_controls_layout));
        assertFalse(a.isFinishing());
    }
}
