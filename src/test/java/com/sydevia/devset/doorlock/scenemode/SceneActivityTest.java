package com.sydevia.devset.doorlock.scenemode;

import android.support.v4.app.Fragment;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.sydevia.devset.doorlock.LockRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The lock's scenes. The settings row that opens them (DevSettingActivity's door_lock_scene) is never
 * shown by the code, and the scenes are not saved (SceneFragment.saveConfig is empty): the screen is
 * started through the intent that row would send and its pages are looked at.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void passageAndDoNotDisturbOpenTheirTimePages() {
        AppRobot.loginDemo();
        DataCenter.Instance().strOptDevID = LockRobot.SN;
        SceneActivity scenes = AppRobot.start(SceneActivity.class);
        AppRobot.idle(2);

        scenes.findViewById(R.id.scene_pass).performClick();
        AppRobot.idle(1);
        Fragment page = scenes.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(LockRobot.shows(page.getView().findViewById(R.id.dev_set_title), FunSDK.TS("Channel_Mode")));
        scenes.onBackPressed();
        AppRobot.idle(1);
        assertNull(scenes.getSupportFragmentManager().findFragmentById(R.id.fragment_content));

        scenes.findViewById(R.id.scene_no_disturb).performClick();
        AppRobot.idle(1);
        page = scenes.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(LockRobot.shows(page.getView().findViewById(R.id.dev_set_title), FunSDK.TS("Scene_Ignore_Mode")));
    }
}
