package com.sydevia.activity;

import android.content.Intent;

import com.mobile.utils.SPUtil;
import com.xm.csee.AppRobot;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest {
    @Before
    public void setUp() {
        AppRobot.reset();
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("first_time_use_xworld", false);
    }

    @Test
    public void smoke() {
        AppRobot.loginDemo();
        Intent it = AppRobot.intent(PlayBackActivity.class).putExtra("devId", "1a2b3c4d5e6f0001")
                .putExtra("devType", 0).putExtra("idrStartPlay", 0);
        PlayBackActivity a = AppRobot.start(PlayBackActivity.class, it);
        AppRobot.idle(5);
    }
}
