/*
 * Checks the screen that groups a camera's alarms by day, reached from a tapped push notification
 * or started directly for one device. The first test rebuilds the expected grouping from
 * AlarmHost's records. It compares that grouping with the list rows, the thumbnail file, and the
 * DataCenter alarm list that is handed on to AlarmPicActivity. The second test points DataCenter
 * at a device with no alarms and expects the empty text. setUp resets the app and logs in once
 * through MyFireBaseMessagingServiceTest, whose push, shown and tap helpers turn an alarm payload
 * into the launch intent.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.sim.AlarmHost;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.xm.csee.AppRobot;
import com.xm.csee.MyFireBaseMessagingServiceTest;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.xm.csee.MyFireBaseMessagingServiceTest.CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The device's alarm messages by day, as an alarm notification or the device list opens them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        MyFireBaseMessagingServiceTest.loggedInOnce();
    }

    /**
     * Reads the text of the TextView with this id under the given row or root view. The cast fails
     * if the id names a view of another type.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void alarmPushOpensTheDevicesAlarmsByDay() {
        // An alarm other than motion: its notification opens the camera's alarm list.
        MyFireBaseMessagingServiceTest.push("SerialNo", CAM, "Event", "HumanDetect",
                "StartTime", MyFireBaseMessagingServiceTest.now(), "PicSize", "20000");
        // The intent comes from tapping the notification the push produced, so the screen starts
        // as it would from the notification.
        Intent it = MyFireBaseMessagingServiceTest.tap(MyFireBaseMessagingServiceTest.shown());
        AlarmMessActivity screen = AppRobot.start(AlarmMessActivity.class, it);
        AppRobot.idle(2);

        // Counts alarms per day, keyed by the first ten characters of StartTime (its yyyy-MM-dd
        // part). LinkedHashMap keeps first-seen order, so records dated A, A, B give {A=2, B=1},
        // and the first key belongs to the first record.
        Map<String, Integer> days = new LinkedHashMap<>();
        for (JSONObject rec : AlarmHost.alarms(CAM)) {
            String day = rec.getString("StartTime").substring(0, 10);
            days.put(day, days.containsKey(day) ? days.get(day) + 1 : 1);
        }
        ListView list = (ListView) screen.findViewById(R.id.alarm_mess_list);
        // Laying out the list creates its child rows. Without it, getChildAt(0) would have no row
        // to return.
        list.layout(0, 0, 480, 800);
        assertEquals(days.size(), list.getAdapter().getCount());
        String today = days.keySet().iterator().next();
        View row = list.getChildAt(0);
        assertEquals(today, text(row, R.id.tv_alarm_mess_time));
        // A day row's count reads as the number followed by " messages", for example "2 messages"
        // for day A above.
        assertEquals(days.get(today) + " messages", text(row, R.id.tv_alarm_mess_num));
        // The day's newest alarm picture is fetched as its thumbnail.
        String newest = AlarmHost.alarms(CAM).get(0).getString("ID");
        // The thumbnail is stored under PATH_PUSH_PHOTO as the alarm ID plus ".jpg". A missing
        // file has length 0, so the check fails unless the picture was downloaded.
        assertTrue(new File(MyApplication.PATH_PUSH_PHOTO, newest + ".jpg").length() > 0);

        // A day opens its pictures.
        list.performItemClick(row, 0, 0);
        Intent day = AppRobot.nextIntent(screen);
        assertEquals(AlarmPicActivity.class.getName(), day.getComponent().getClassName());
        // The tapped day's alarms are handed over through DataCenter, so their count equals that
        // day's count from the grouping above.
        assertEquals((int) days.get(today), DataCenter.Instance().getAlarmInfos().size());
    }

    @Test
    public void deviceWithoutAlarmsShowsTheEmptyText() {
        // The fish-eye camera has none: the server answers -222400.
        AppRobot.loginDemo();
        // strOptDevID selects the device whose alarms the screen loads.
        DataCenter.Instance().strOptDevID = "1a2b3c4d5e6f0004";
        AlarmMessActivity screen = AppRobot.start(AlarmMessActivity.class,
                AppRobot.intent(AlarmMessActivity.class).putExtra("devType", 17));
        AppRobot.idle(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alarm_mess_empty).getVisibility());
        assertEquals("Alarm message not found", text(screen.getWindow().getDecorView(), R.id.alarm_mess_empty));
        // An empty answer also leaves the adapter with no rows.
        assertEquals(0, ((ListView) screen.findViewById(R.id.alarm_mess_list)).getAdapter().getCount());
    }
}
