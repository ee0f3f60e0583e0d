package com.sydevia.activity;

import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.xm.csee.AppRobot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceMediaActivityTest {
    @Before
    public void setUp() {
        AppRobot.reset();
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("first_time_use_xworld", false);
    }

    @Test
    public void smoke() {
        AppRobot.loginDemo();
        DataCenter.Instance().strOptDevID = "1a2b3c4d5e6f0001";
        DeviceMediaActivity a = AppRobot.start(DeviceMediaActivity.class);
        AppRobot.idle(5);
        System.out.println("COUNT " + ((android.widget.ListView) a.findViewById(com.xm.csee.R.id.devPicture)).getAdapter().getCount());
    }
}
