package com.sydevia.activity;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The debug log screen. Nothing in the app opens it (a hidden developer screen); it is
 * started with its plain intent. The log file is the one the SDK's logger writes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void showsTheLogNewestFirstAndClearsIt() throws Exception {
        File log = new File(MyApplication.getLogPath());
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("start\n>>09:00 login\ndemo\n>>09:01 live view\n".getBytes("GBK"));
        }
        LoggingActivity screen = AppRobot.start(LoggingActivity.class);
        ListView list = screen.findViewById(R.id.listLog);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(">>09:01 live view\n", list.getAdapter().getItem(0));
        assertEquals(">>09:00 login\ndemo\n", list.getAdapter().getItem(1));
        assertEquals("start\n", list.getAdapter().getItem(2));

        screen.findViewById(R.id.tv_logging_clear).performClick();
        assertFalse(log.exists());
        assertEquals(0, list.getAdapter().getCount());

        // the title's right button opens the log-server settings
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.log_title)).getChildAt(2)).getChildAt(2).performClick();
        assertEquals(LoggingSettingActivity.class.getName(), AppRobot.nextIntent(screen).getComponent().getClassName());
    }

    @Test
    public void missingLogAndPushSwitch() {
        LoggingActivity screen = AppRobot.start(LoggingActivity.class);
        ListView list = screen.findViewById(R.id.listLog);
        assertNull(list.getAdapter());
        screen.findViewById(R.id.tv_logging_clear).performClick();
        assertFalse(screen.isFinishing());

        // not a Huawei phone: the switch is the other push service's
        screen.findViewById(R.id.huaweipush).findViewById(R.id.icon2).performClick();
        assertFalse(SPUtil.getInstance(RuntimeEnvironment.getApplication()).getSettingParam("is_support_xg_push", true));
        // it asks to log in again; the prompt is closed
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.dismiss();
        AppRobot.idle(0);
    }
}
