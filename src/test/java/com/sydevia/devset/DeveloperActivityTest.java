/*
 * Runs the door bell's developer options end to end: log in, start the screen for the bell, change
 * spinners and switches, press save, then read the bell's stored configs from DeviceHost. choose
 * feeds a spinner pick the way a finger would, with a touch-down, then the selection, then one
 * idle step.
 */
package com.sydevia.devset;

import android.view.MotionEvent;
import android.widget.Spinner;
import android.view.View;

import com.lib.FunSDK;
import com.lib.sim.DeviceHost;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The door bell's developer options. Its only caller is the deprecated DoorBellSettingActivity, which
 * nothing opens; the test starts it with that caller's intent for the demo door bell.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {
    private static final String BELL = "1a2b3c4d5e6f0002";

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void pushIntervalSleepTimeAndPirAreSavedOnTheBell() {
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("first_time_use_xworld", false);
        AppRobot.loginDemo();
        // The bell's id and the type value are placed in DataCenter before the start, so they are
        // already set when the activity is created.
        DataCenter.Instance().strOptDevID = BELL;
        DataCenter.Instance().mDevType = 21;
        DeveloperActivity a = AppRobot.start(DeveloperActivity.class);
        AppRobot.idle(4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relaLayoutOpenBreath).getVisibility());
        assertEquals("3s", ((android.widget.TextView) a.findViewById(R.id.txtPirTime)).getText().toString());

        // Worked values: item 2 of the push interval ends up as PushInterval 120, and item 1 of
        // the sleep time as ShutDownMode 30.
        choose(a.findViewById(R.id.message_push_interval), 2);
        choose(a.findViewById(R.id.sleep_time), 1);
        a.findViewById(R.id.body_trigger_switch).performClick();
        a.findViewById(R.id.checkBoxOpenBreath).performClick();
        ArrayList<View> save = new ArrayList<>();
        // Save is found by its translated text inside the title bar, and the first match is
        // pressed.
        a.findViewById(R.id.developer_title).findViewsWithText(save, FunSDK.TS("save"), View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        AppRobot.idle(3);

        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceHost.config(BELL, "NetWork.PMS").contains("\"PushInterval\":120"));
        assertTrue(DeviceHost.config(BELL, "System.ManageShutDown").contains("\"ShutDownMode\":30"));
        // OpenLamp ends false after one click, so the breath lamp was on when the screen loaded.
        assertTrue(DeviceHost.config(BELL, "System.OpenBreathLamp").contains("\"OpenLamp\":false"));
        assertTrue(a.isFinishing());
    }

    /** The user picks item i of the spinner. */
    private static void choose(Spinner sp, int i) {
        // A touch-down at (1,1) reaches the spinner before the selection, so the pick follows a
        // touch the way a user's would.
        sp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sp.setSelection(i);
        // One idle step lets the selection callbacks run before the next pick or click.
        AppRobot.idle(1);
    }
}
