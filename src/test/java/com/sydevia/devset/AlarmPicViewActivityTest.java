/*
 * Checks the alarm viewer's video button, which either starts PlayBackActivity on a card recording
 * around the alarm or shows a toast. openAlarm builds the launch intent the picture list would:
 * every AlarmInfo of the alarm's day, the chosen alarm's temporary picture path, and the device
 * ID. The playback test seeds its own alarm before calling openAlarm, so the server record exists
 * when the day is collected. The other test uses a 21:12:40 alarm it expects the server data to
 * hold already.
 */
package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lib.sim.AlarmHost;
import com.lib.sim.MediaHost;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.entity.AlarmInfo;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The card recording around an alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPicViewActivityTest {
    /**
     * Serial of the camera whose alarms and recordings both tests use.
     */
    static final String CAMERA = "1a2b3c4d5e6f0001";

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    /**
     * Yesterday's date as "yyyy-MM-dd " followed by hms, matching the format of the server's
     * StartTime values.
     */
    static String yesterday(String hms) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy-MM-dd ", Locale.US).format(c.getTime()) + hms;
    }

    /** Opens yesterday's alarm at startTime as the alarm picture list does, its picture shown. */
    static AlarmPicViewActivity openAlarm(String startTime) {
        AppRobot.loginDemo();
        DataCenter.Instance().strOptDevID = CAMERA;
        ArrayList<AlarmInfo> day = new ArrayList<>();
        // path stays null when no record's start time equals startTime exactly, and it is then put
        // into the intent as null.
        String path = null;
        for (JSONObject rec : AlarmHost.alarms(CAMERA)) {
            // The first ten characters of startTime are its date, so this collects every alarm of
            // that day, not only the chosen one.
            if (rec.getString("StartTime").startsWith(startTime.substring(0, 10))) {
                AlarmInfo info = new AlarmInfo();
                // Each record is parsed into an AlarmInfo, so getId and getStartTime come from the
                // same JSON the server returned.
                info.onParse(rec.toJSONString());
                day.add(info);
                if (info.getStartTime().equals(startTime)) {
                    // The temporary picture path joins CAMERA, the alarm ID and the start time
                    // with underscores, followed by "_1_alarm_temp.jpg".
                    path = MyApplication.PATH_PHOTO_TEMP + File.separator + CAMERA + "_" + info.getId() + "_"
                            + info.getStartTime() + "_1_alarm_temp.jpg";
                }
            }
        }
        Intent it = AppRobot.intent(AlarmPicViewActivity.class).putExtra("path", path)
                .putExtra("alarm", day).putExtra("devId", CAMERA);
        AlarmPicViewActivity a = AppRobot.start(AlarmPicViewActivity.class, it);
        AppRobot.idle(2);
        return a;
    }

    @Test
    public void alarmVideoPlaysTheRecordingHoldingTheAlarm() {
        // The camera raised an alarm a few seconds into yesterday's 18:45 recording.
        JSONObject alarm = new JSONObject();
        alarm.put("SerialNo", CAMERA);
        alarm.put("StartTime", yesterday("18:45:10"));
        alarm.put("Event", "VideoMotion");
        alarm.put("PicSize", 40000);
        AlarmHost.received(0, alarm.toJSONString(), 0);
        AlarmPicViewActivity a = openAlarm(yesterday("18:45:10"));

        a.findViewById(R.id.pic_view_video).performClick();
        AppRobot.idle(2);
        Activity playback = AppRobot.next(a);
        assertTrue(playback instanceof PlayBackActivity);
        AppRobot.idle(3);
        // The loop keeps the last "record" player in MediaHost's list. If there is none, player
        // stays null and reading its position below throws NullPointerException.
        MediaHost.Player player = null;
        for (MediaHost.Player p : MediaHost.players()) {
            if (p.kind.equals("record")) {
                player = p;
            }
        }
        // position is multiplied by 1000 to get milliseconds, which the formatter reads as a point
        // in time in the default time zone.
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(player.position * 1000);
        // The prefix "18:45:0" accepts any second from 18:45:00 to 18:45:09, so playback must sit
        // at or up to ten seconds before the 18:45:10 alarm. On failure, the message shows the
        // actual time.
        assertTrue(at, at.startsWith(yesterday("18:45:0")));
    }

    @Test
    public void alarmWithoutRecordingSaysNoVideo() {
        // Yesterday's 21:12:40 alarm: nothing was recorded from then to midnight.
        AlarmPicViewActivity a = openAlarm(yesterday("21:12:40"));
        a.findViewById(R.id.pic_view_video).performClick();
        AppRobot.idle(2);
        assertEquals("No video found", ShadowToast.getTextOfLatestToast());
        // No intent means PlayBackActivity was not started.
        assertNull(AppRobot.nextIntent(a));
    }
}
