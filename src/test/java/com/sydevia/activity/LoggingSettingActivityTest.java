/*
 * Tests the log-server settings screen by driving its views. setUp starts the log screen, taps the
 * settings entry in its title bar, and keeps the screen that this tap opens. save fills the server
 * and port fields and taps the save entry in that screen's title bar. The tests then read the
 * stored values back through SPUtil and check that the screen finishes.
 */
package com.sydevia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mobile.utils.SPUtil;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Log-server settings, opened from the log screen's title. */
@RunWith(RobolectricTestRunner.class)
public class LoggingSettingActivityTest {
    private LoggingSettingActivity screen;

    @Before
    public void setUp() {
        AppRobot.reset();
        LoggingActivity log = AppRobot.start(LoggingActivity.class);
        ((ViewGroup) ((ViewGroup) log.findViewById(R.id.log_title)).getChildAt(2)).getChildAt(2).performClick();
        // The activity started by the click is cast to the settings screen, so the cast fails if
        // the tap opened anything else.
        screen = (LoggingSettingActivity) AppRobot.next(log);
    }

    private void save(String server, String port) {
        ((EditText) screen.findViewById(R.id.et_logging_setting_server)).setText(server);
        ((EditText) screen.findViewById(R.id.et_logging_setting_port)).setText(port);
        // The save entry sits at the same child position in the settings screen's own title bar as
        // the opener did on the log screen.
        View title = screen.findViewById(R.id.log_setting);
        ((ViewGroup) ((ViewGroup) title).getChildAt(2)).getChildAt(2).performClick();
    }

    @Test
    public void savesServerPortAndWhatIsLogged() {
        assertEquals("203.0.113.61", ((EditText) screen.findViewById(R.id.et_logging_setting_server)).getText().toString());
        assertEquals("9911", ((EditText) screen.findViewById(R.id.et_logging_setting_port)).getText().toString());
        // One tap on the net icon changes what is sent to the network log, and the logging_net
        // value checked below depends on it.
        screen.findViewById(R.id.iv_net_show).performClick();
        save("127.0.0.1", "9912");

        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("127.0.0.1", sp.getSettingParam("logging_server", ""));
        // The port is stored as an int, so it is read with an int default: the text "9912" comes
        // back as 9912.
        assertEquals(9912, sp.getSettingParam("logging_port", 0));
        assertEquals(1, sp.getSettingParam("logging_ui", -1));
        assertEquals(2, sp.getSettingParam("logging_file", -1));
        assertEquals(4, sp.getSettingParam("logging_net", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyPortKeepsTheStoredPort() {
        // An empty port field leaves the stored 9911 in place, and the screen still closes as on a
        // normal save.
        save("127.0.0.1", "");
        assertEquals(9911, SPUtil.getInstance(RuntimeEnvironment.getApplication()).getSettingParam("logging_port", 0));
        assertTrue(screen.isFinishing());
    }
}
