/*
 * Opens PlayBackActivity for simulated DeviceHost devices, picks a day in the calendar dialog by
 * touching that day's grid cell, and checks what the "record" player in MediaHost does. The checks
 * cover position, pause, speed, snapshot, clip length, the file list and the record-type filters.
 * Shared helpers walk the whole view tree to find views, collect the visible texts, and format
 * seconds and days so they can be compared by prefix with the player's position. Each test resets
 * the app, logs in with the demo account and sets DataCenter's selected device before starting the
 * screen. Days are always chosen relative to the current date.
 */
package com.sydevia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.lib.sim.DeviceHost;
import com.lib.sim.MediaHost;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.calendarpageview.CalendarPageView;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback by time and by file list, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest {
    /**
     * The camera most tests use. The day before today holds four recordings, starting at 08:00,
     * 09:30, 12:00 and 18:45, and the ones at 08:00 and 12:00 are regular (type 7).
     */
    static final String CAMERA = "1a2b3c4d5e6f0001";

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    /** Opens playback as the live view's popup does for the device in its selected window. */
    static PlayBackActivity open(String devId) {
        AppRobot.loginDemo();
        // The screen is started the way the live view would start it: both the selected device in
        // DataCenter and the devId extra name the device.
        DataCenter.Instance().strOptDevID = devId;
        Intent it = AppRobot.intent(PlayBackActivity.class).putExtra("devId", devId)
                .putExtra("devType", 0).putExtra("idrStartPlay", 0);
        PlayBackActivity a = AppRobot.start(PlayBackActivity.class, it);
        AppRobot.idle(2);
        return a;
    }

    /** Opens the day picker from the title bar and taps the day before today. */
    static Calendar pickYesterday(PlayBackActivity a) {
        ((XTitleBar) a.findViewById(R.id.playback_title)).getRightBtn().performClick();
        // -1 means yesterday. On the 1st of a month, pickDay first moves the calendar back one
        // month.
        return pickDay(-1);
    }

    /** Taps the day so many days from today in the open calendar dialog. */
    static Calendar pickDay(int fromToday) {
        // Lets the dialog opened by the title-bar tap appear before ShadowDialog.getLatestDialog
        // is read.
        AppRobot.idle(1);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        Dialog dlg = ShadowDialog.getLatestDialog();
        // The dialog opens on the current month, and only one arrow tap is ever made. So fromToday
        // must land in this month or the one next to it.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            dlg.findViewById(fromToday < 0 ? R.id.dlg_calendar_left_tv : R.id.dlg_calendar_right_tv).performClick();
            AppRobot.idle(1);
        }
        CalendarPageView page = null;
        // Several calendar pages can exist at once. Only pages with a visible part on screen are
        // kept, and the last such view found is used.
        for (View v : all(dlg.getWindow().getDecorView())) {
            if (v instanceof CalendarPageView && v.getGlobalVisibleRect(new Rect())) {
                page = (CalendarPageView) v;
            }
        }
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index in a grid whose weeks start on Sunday: the weekday offset of the 1st plus the
        // day minus 1. Example: if the 1st is a Tuesday (DAY_OF_WEEK 3), the 15th is cell 3 - 1 +
        // 15 - 1 = 16, which is column 2 of week row 2.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        // The page is split into seven equal columns and seven equal rows. The +1.5 skips one
        // header row and aims at the cell's centre. For cell 16 on a 700x700 page, x = 100 * 2.5 =
        // 250 and y = 100 * 3.5 = 350.
        float x = page.getWidth() / 7f * (cell % 7 + 0.5f), y = page.getHeight() / 7f * (cell / 7 + 1.5f);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap on that cell.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRobot.idle(2);
        return day;
    }

    /**
     * Collects views depth-first, the parent before its children and the root included. Callers
     * that keep the last match therefore get the one latest in layout order.
     */
    static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The texts the user sees under root, "|" after each. */
    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (View v : all(root)) {
            // isShown requires the view and all its ancestors to be visible, so texts in hidden
            // parts are left out.
            if (v instanceof TextView && v.isShown()) {
                sb.append(((TextView) v).getText()).append('|');
            }
        }
        return sb.toString();
    }

    /** The card player the screen opened. */
    static MediaHost.Player player() {
        MediaHost.Player found = null;
        for (MediaHost.Player p : MediaHost.players()) {
            // MediaHost lists every player. The last one of kind "record" is returned, or null if
            // no such player was opened.
            if (p.kind.equals("record")) {
                found = p;
            }
        }
        return found;
    }

    static String at(long seconds) {
        // position is in seconds, so it is scaled to milliseconds. It is formatted in the default
        // time zone, as day() is, so the startsWith checks line up.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(seconds * 1000);
    }

    static String day(Calendar c, String hms) {
        // Builds a prefix of the picked date plus a time. The trailing space in the pattern
        // separates the date from hms.
        return new SimpleDateFormat("yyyy-MM-dd ", Locale.US).format(c.getTime()) + hms;
    }

    @Test
    public void pickedDayOnTheRulerPlaysPausesSeeksSpeedsUpAndSnaps() {
        PlayBackActivity a = open(CAMERA);
        Calendar day = pickYesterday(a);
        assertTrue(texts(a.findViewById(R.id.tv_tip)).contains(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(day.getTime())));
        // The newest recording of the day plays.
        assertTrue(at(player().position).startsWith(day(day, "18:45")));
        assertFalse(player().paused);

        // This button pauses: the same player stays in MediaHost with paused set.
        a.findViewById(R.id.playback_stop).performClick();
        AppRobot.idle(1);
        assertTrue(player().paused);

        // A tap on the 08:00 block of the time ruler plays from its first recording.
        RecyclerView ruler = null;
        for (View v : all(a.findViewById(R.id.banner_rl))) {
            if (v instanceof RecyclerView) {
                ruler = (RecyclerView) v;
            }
        }
        // Scrolling first makes item 12 bound, because findViewHolderForAdapterPosition returns
        // only attached holders. Item 12 is the ruler block that covers 08:00.
        ruler.scrollToPosition(12);
        AppRobot.idle(1);
        ruler.findViewHolderForAdapterPosition(12).itemView.performClick();
        AppRobot.idle(2);
        assertFalse(player().paused);
        // Only the tens digit of the seconds is pinned ("08:00:0"), leaving up to ten seconds of
        // slack after the start.
        assertTrue(at(player().position).startsWith(day(day, "08:00:0")));

        // The playing file's ">>" doubles the speed.
        View fast = null;
        for (View v : all(a.findViewById(R.id.record_file_fg))) {
            // isShown skips buttons of gallery items that are off screen. The last shown button
            // whose text starts with ">>" is taken.
            if (v instanceof ButtonCheck && v.isShown() && texts(v).startsWith(">>")) {
                fast = v;
            }
        }
        fast.performClick();
        AppRobot.idle(1);
        // Speed 1 is the first step up from normal and is labelled "Fast 2x".
        assertEquals(1, player().speed);
        assertEquals("Fast 2x", ((TextView) a.findViewById(R.id.change_play_speed_tv)).getText().toString());

        a.findViewById(R.id.playback_takephoto).performClick();
        AppRobot.idle(1);
        assertEquals("Snapshot saved. Tap to share.", ((TextView) a.findViewById(R.id.show_notice_message)).getText().toString());
        // After reset the photo folder holds only this snapshot.
        assertEquals(1, new File(MyApplication.PATH_PHOTO).list().length);
        a.findViewById(R.id.playback_scr).performClick();
        AppRobot.idle(1);
        // The full-screen button asks for landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    public void fileListShowsThumbnailsAndPlaysTheTappedFile() throws InterruptedException {
        PlayBackActivity a = open(CAMERA);
        Calendar day = pickYesterday(a);
        Gallery files = (Gallery) a.findViewById(R.id.record_file_fg);
        // Four recordings show yesterday, because both record types are ticked.
        assertEquals(4, files.getCount());

        // Position 1 is the second file, the one starting at 09:30.
        files.performItemClick(null, 1, 1);
        AppRobot.idle(2);
        assertTrue(at(player().position).startsWith(day(day, "09:30:0")));
        assertTrue(texts(files).contains("09:30:0"));

        // The picture of each recording in view is fetched from the device into the capture folder.
        String prefix = new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
        // The thumbnail name is the start and end times as yyyyMMddHHmmss joined by "_", followed
        // by "_0_thumb.jpg". For the 09:30 file the end is 093100.
        File thumb = new File(MyApplication.PATH_CAPTURE_TEMP, prefix + "093000_" + prefix + "093100_0_thumb.jpg");
        // Thumbnails arrive asynchronously. The loop polls every 10 ms for up to 2000 rounds,
        // idling the main looper each time.
        for (int i = 0; i < 2000 && !thumb.isFile(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(thumb.isFile());
    }

    @Test
    public void oneRecordTypeStaysTickedAndEachFiltersTheFiles() {
        PlayBackActivity a = open(CAMERA);
        pickYesterday(a);
        View alarm = a.findViewById(R.id.record_alarm), regular = a.findViewById(R.id.record_regular);
        long t = SystemClock.uptimeMillis();
        // Only regular recordings (type 7: 08:00 and 12:00).
        alarm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        alarm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRobot.idle(2);
        assertEquals(2, ((Gallery) a.findViewById(R.id.record_file_fg)).getCount());
        // The last ticked box cannot be cleared.
        regular.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        regular.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRobot.idle(2);
        // Clearing the only ticked box is refused: it stays checked and a toast explains why.
        assertTrue(((android.widget.CheckBox) regular).isChecked());
        assertEquals("Keep at least one record type selected", ShadowToast.getTextOfLatestToast());
        // Both again: every recording.
        alarm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        alarm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRobot.idle(2);
        assertEquals(4, ((Gallery) a.findViewById(R.id.record_file_fg)).getCount());
    }

    @Test
    public void cardlessDeviceClosesWithNoSdCard() {
        // This device reports no SD card, so the screen toasts and finishes by itself.
        PlayBackActivity a = open("1a2b3c4d5e6f0004");
        assertEquals("No SD card in the device", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dayWithoutRecordingsSaysSo() {
        // The card was formatted just now: nothing recorded today.
        DeviceHost.device(CAMERA).formattedAt = System.currentTimeMillis();
        PlayBackActivity a = open(CAMERA);
        assertEquals("No video found", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(a.findViewById(R.id.thumb_by_time_it)).contains("No recording"));
        assertEquals(0, ((Gallery) a.findViewById(R.id.record_file_fg)).getCount());
    }

    @Test
    public void clipShorterThanFourSecondsIsNotSaved() {
        PlayBackActivity a = open(CAMERA);
        pickYesterday(a);
        // The first montage tap starts a clip and the second stops it at once. Under four seconds
        // have passed, so the save is refused with a toast.
        a.findViewById(R.id.playback_montage).performClick();
        AppRobot.idle(1);
        assertTrue(player().recordFile != null);
        a.findViewById(R.id.playback_montage).performClick();
        AppRobot.idle(1);
        assertEquals("The recording is too short", ShadowToast.getTextOfLatestToast());
        assertTrue(player().recordFile != null);
    }
}
