/*
 * Exercises the list of one day's alarm pictures, and the single-picture viewer opened from it,
 * against the simulated AlarmHost. setUp seeds two alarms for yesterday, logs in, opens the days
 * screen for the camera, and taps its last row to reach AlarmPicActivity. That leaves screen and
 * list ready for each test. The helpers read rows by index, map a time of yesterday to its server
 * ID, and list the server's start times. Each test can then check saved file names and server-side
 * deletions, not just what is on screen.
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
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A day's alarm pictures (download, delete, share) and one alarm picture (save, share). */
@RunWith(RobolectricTestRunner.class)
public class AlarmPicActivityTest {
    /**
     * Serial of the camera used for seeding, for ID lookups and inside the expected file names.
     */
    static final String CAM = "1a2b3c4d5e6f0001";
    /**
     * Set fresh in setUp for each test: the picture screen and its laid-out list.
     */
    private AlarmPicActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        AppRobot.reset();
        // Yesterday the camera raised three alarms (21:12:40 comes from the server's data), one without picture.
        alarm("08:00:00", 0);
        // The 08:00 alarm gets picture size 0, which the no-picture test relies on. The 12:00
        // alarm gets 35000, so it has a picture to download, save and share.
        alarm("12:00:00", 35000);
        AppRobot.loginDemo();
        DataCenter.Instance().strOptDevID = CAM;
        AlarmMessActivity days = AppRobot.start(AlarmMessActivity.class,
                AppRobot.intent(AlarmMessActivity.class).putExtra("devType", 0));
        AppRobot.idle(1);
        ListView dayList = (ListView) days.findViewById(R.id.alarm_mess_list);
        dayList.layout(0, 0, 480, 800);
        // The last day row is taken as yesterday's group. Its position is passed as both the item
        // position and the item id.
        int last = dayList.getAdapter().getCount() - 1;
        dayList.performItemClick(dayList.getChildAt(last), last, last);
        // AppRobot.next returns the activity started from the days screen, which is cast to the
        // picture list.
        screen = (AlarmPicActivity) AppRobot.next(days);
        AppRobot.idle(1);
        list = (ListView) screen.findViewById(R.id.alarm_mess_pic);
        // A 1600-pixel height makes room to lay out all three rows as children, so row(2) exists.
        list.layout(0, 0, 480, 1600);
    }

    /**
     * Formats the day before now as "yyyy-MM-dd " (trailing space included), then appends hms. For
     * example, "12:00:00" becomes yesterday's date followed by " 12:00:00", which matches the
     * server's StartTime format.
     */
    static String yesterday(String hms) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy-MM-dd ", Locale.US).format(c.getTime()) + hms;
    }

    /**
     * Posts a VideoMotion alarm for CAM through AlarmHost.received, as if the camera had raised
     * it. The server record then carries its own ID.
     */
    private static void alarm(String hms, int picSize) {
        JSONObject a = new JSONObject();
        a.put("SerialNo", CAM);
        a.put("Event", "VideoMotion");
        a.put("StartTime", yesterday(hms));
        a.put("PicSize", picSize);
        AlarmHost.received(0, a.toJSONString(), 0);
    }

    /**
     * Returns the laid-out child at index i. It is null if the list has fewer laid-out rows.
     */
    private View row(int i) {
        return list.getChildAt(i);
    }

    private String time(int i) {
        return ((TextView) row(i).findViewById(R.id.tvContext)).getText().toString();
    }

    private void button(int id) {
        screen.findViewById(id).performClick();
        AppRobot.idle(1);
    }

    /**
     * Returns the ID of the first server record whose StartTime equals yesterday at hms, date
     * included, or null when no record matches.
     */
    private static String idAt(String hms) {
        for (JSONObject rec : AlarmHost.alarms(CAM)) {
            if (rec.getString("StartTime").equals(yesterday(hms))) {
                return rec.getString("ID");
            }
        }
        return null;
    }

    /**
     * Collects every server record's StartTime in AlarmHost's order. Comparing these lists before
     * and after an action shows what was deleted.
     */
    private List<String> serverTimes() {
        List<String> times = new ArrayList<>();
        for (JSONObject rec : AlarmHost.alarms(CAM)) {
            times.add(rec.getString("StartTime"));
        }
        return times;
    }

    @Test
    public void dayListDownloadsDeletesAndSharesPictures() {
        assertEquals(3, list.getAdapter().getCount());
        // Rows run newest first, so the server's 21:12:40 alarm comes before the two seeded ones.
        assertEquals("21:12:40", time(0));
        assertEquals("12:00:00", time(1));
        assertEquals("08:00:00", time(2));

        // Long press: edit mode with the pressed picture checked.
        row(1).findViewById(R.id.imageView1).performLongClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mess_pic_bottom).getVisibility());
        button(R.id.edit_download);
        // A download saves the file as CAM, ID and StartTime joined by underscores, with the space
        // and colons of StartTime kept, plus ".jpg".
        File saved = new File(MyApplication.PATH_PHOTO, CAM + "_" + idAt("12:00:00") + "_" + yesterday("12:00:00") + ".jpg");
        assertTrue(saved.length() > 0);

        button(R.id.edit_share);
        // The share goes through a chooser intent. EXTRA_INTENT holds the inner SEND intent being
        // checked.
        Intent share = AppRobot.nextIntent(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        button(R.id.edit_delete);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // Only the checked 12:00 alarm leaves the server: the 21:12:40 one stays, and the list
        // drops from 3 rows to 2.
        assertFalse(serverTimes().contains(yesterday("12:00:00")));
        assertTrue(serverTimes().contains(yesterday("21:12:40")));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void nothingCheckedOrNoPictureIsRefused() {
        row(0).findViewById(R.id.imageView1).performLongClick();
        // The plain click unchecks the row the long press checked, so delete and share below have
        // nothing selected.
        row(0).findViewById(R.id.imageView1).performClick();
        button(R.id.edit_delete);
        assertEquals("Select the pictures to delete", ShadowToast.getTextOfLatestToast());
        button(R.id.edit_share);
        assertEquals("Select the pictures to share", ShadowToast.getTextOfLatestToast());
        int before = serverTimes().size();
        button(R.id.edit_cancle);
        assertEquals(View.GONE, screen.findViewById(R.id.mess_pic_bottom).getVisibility());
        // Cancel hides the edit bar without deleting anything on the server.
        assertEquals(before, serverTimes().size());

        // The 08:00 alarm has no picture.
        row(2).findViewById(R.id.imageView1).performClick();
        assertEquals("This alarm has no picture", ShadowToast.getTextOfLatestToast());
        // nextIntent is null because the tap on a picture-less row launched no viewer.
        assertNull(AppRobot.nextIntent(screen));
    }

    @Test
    public void pictureOpenedFromTheListIsSavedAndShared() {
        row(1).findViewById(R.id.imageView1).performClick();
        AlarmPicViewActivity view = (AlarmPicViewActivity) AppRobot.next(screen);
        AppRobot.idle(1);
        // The viewer's progress view is gone after the idle, once the picture is shown.
        assertEquals(View.GONE, view.findViewById(R.id.pb_qrcode).getVisibility());

        view.findViewById(R.id.pic_view_download).performClick();
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast());
        String id = idAt("12:00:00");
        // The album name differs from the list download: there is no underscore between CAM and
        // the ID. After building it, every space and colon becomes an underscore, so "12:00:00"
        // appears as "12_00_00". The replace runs over the whole path, PATH_PHOTO included.
        String album = MyApplication.PATH_PHOTO + File.separator + CAM + id + "_" + yesterday("12:00:00") + ".jpg";
        assertTrue(new File(album.replace(" ", "_").replace(":", "_")).length() > 0);

        view.findViewById(R.id.pic_view_share).performClick();
        Intent share = AppRobot.nextIntent(view).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
    }
}
