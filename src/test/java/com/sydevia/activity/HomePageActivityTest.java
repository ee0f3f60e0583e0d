/*
 * Tests the two buttons of the home page. Visit opens the main screen with login type 2, the local
 * user and no cloud account. Login opens the login screen with type 1. Both buttons close the home
 * page. setUp sets the login type to 0, so each test sees the value its button writes.
 */
package com.sydevia.activity;

import android.content.Intent;

import com.lib.sim.Cloud;
import com.mobile.main.DataCenter;
import com.sydevia.MainActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Legacy home page: account login or visit. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        DataCenter.Instance().setLoginSType(0);
    }

    @Test
    public void visitOpensTheLocalHomeScreen() {
        HomePageActivity home = AppRobot.start(HomePageActivity.class);
        home.findViewById(R.id.btn_visit).performClick();
        // The visit path is allowed to settle before the next screen is checked.
        AppRobot.idle(2);

        assertTrue(AppRobot.next(home) instanceof MainActivity);
        assertTrue(home.isFinishing());
        assertEquals(2, DataCenter.Instance().getLoginSType(home));
        assertEquals("local_login_user", DataCenter.Instance().getCurrentLoginUser());
        // Cloud.current() is null, so visiting logged in no cloud account.
        assertNull(Cloud.current());
    }

    @Test
    public void loginGoesToTheLoginScreen() {
        HomePageActivity home = AppRobot.start(HomePageActivity.class);
        home.findViewById(R.id.btn_login).performClick();
        Intent next = AppRobot.nextIntent(home);
        assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, DataCenter.Instance().getLoginSType(home));
        assertTrue(home.isFinishing());
    }
}
