package com.sydevia.activity;

import android.view.View;
import android.view.ViewGroup;

import com.sydevia.MainActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15 app preferences. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    /** Me tab -> Settings, as the user opens it from the home screen. */
    public static PersonalSettingActivity open(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainActivity.TAB_ME).performClick();
        AppRobot.idle(2);
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_ME).getView();
        tab.findViewById(R.id.personal_set).performClick();
        return (PersonalSettingActivity) AppRobot.next(main);
    }
}
