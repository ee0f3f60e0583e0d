package com.sydevia.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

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

import static com.xm.csee.MyFireBaseMessagingServiceTest.CAM;
import static com.xm.csee.MyFireBaseMessagingServiceTest.now;
import static com.xm.csee.MyFireBaseMessagingServiceTest.push;
import static com.xm.csee.MyFireBaseMessagingServiceTest.shown;
import static com.xm.csee.MyFireBaseMessagingServiceTest.tap;
import static org.junit.Assert.assertEquals;

/** The alarms of one 433 MHz sensor, opened from its push. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDetectionMsgTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        com.xm.csee.MyFireBaseMessagingServiceTest.loggedInOnce();
    }

    private static void sensorPush(String subSn) {
        push("SerialNo", CAM, "Event", "433Alarm", "StartTime", now(), "PushMsg", "Door sensor",
                "LinkCenterExt", "{'SubSn':'" + subSn + "'}");
    }

    private static String title(ListView list, int i) {
        return ((TextView) list.getChildAt(i + list.getHeaderViewsCount()).findViewById(R.id.item_left_title)).getText().toString();
    }

    @Test
    public void sensorPushOpensTodaysAlarmsOfThatSensor() {
        sensorPush("0a01");
        sensorPush("0a02");
        sensorPush("0a01");
        Intent it = tap(shown());
        assertEquals(2, SPUtil.getInstance(RuntimeEnvironment.getApplication()).getSettingParam("sensor_push" + CAM + "0a01", 0));

        AlarmDetectionMsg screen = AppRobot.start(AlarmDetectionMsg.class, it);
        AppRobot.idle(1);
        ListView list = (ListView) screen.findViewById(R.id.msg_list_view);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("Sensor alarm", title(list, 0));
        // Seen: the sensor's unread count is cleared.
        assertEquals(0, SPUtil.getInstance(screen).getSettingParam("sensor_push" + CAM + "0a01", -1));

        // A new alarm of the sensor shows after a pull.
        sensorPush("0a01");
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 100; y <= 500; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 500, 0));
        AppRobot.idle(1);
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void noAlarmTodaySaysSo() {
        // The fish-eye camera has no alarm records: the server answers -222400.
        DataCenter.Instance().strOptDevID = "1a2b3c4d5e6f0004";
        AppRobot.start(AlarmDetectionMsg.class, AppRobot.intent(AlarmDetectionMsg.class).putExtra("subSn", "0a01"));
        AppRobot.idle(1);
        assertEquals("Alarm message not found", ShadowToast.getTextOfLatestToast());
    }
}
