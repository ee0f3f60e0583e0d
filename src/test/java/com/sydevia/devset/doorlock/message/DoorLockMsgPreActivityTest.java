/*
 * Tests the lock's message centre, opened from the device list with function type 2. Each test
 * clears the lock's stored alarms through AlarmHost, then pushes records as JSON. Each record
 * carries the lock's serial, an Event of DoorLockNotify or DoorLockAlarm and a LinkCenterExt
 * payload with SubSn and MsgType. The notice or exception list is then opened from the centre's
 * rows. Rows are found by their title text, and results are checked through list counts, toasts
 * and the statistics screen the open-count row leads to.
 */
package com.sydevia.devset.doorlock.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sim.AlarmHost;
import com.sydevia.devset.doorlock.LockRobot;
import com.sydevia.devset.doorlock.messagestatistics.DoorMsgStatisticsActivity;
import com.ui.controls.ListSelectItem;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lock's message centre: today's notices (with the open counts) and exceptions, clearing them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DoorLockMsgPreActivityTest {
    private DoorLockMsgPreActivity pre;

    @Before
    public void setUp() {
        AppRobot.reset();
        // the lock's earlier records are cleared; each test pushes what the lock reports now
        AlarmHost.delete(0, LockRobot.SN, "", 0);
        // Started after the records are cleared; all pushes in the tests come after this.
        pre = (DoorLockMsgPreActivity) LockRobot.start(LockRobot.deviceListIntent(2));
    }

    /** A record the lock pushes now. */
    private static void push(String event, String ext) {
        JSONObject rec = new JSONObject();
        rec.put("SerialNo", LockRobot.SN);
        rec.put("Event", event);
        // PicSize is 0 in every pushed record; the exception tap below expects No_Push_Pic.
        rec.put("PicSize", 0);
        // ext must be a JSON object string; fastjson's parseObject throws on anything else.
        rec.put("LinkCenterExt", JSON.parseObject(ext));
        AlarmHost.received(0, rec.toJSONString(), 0);
    }

    private ListView open(int row) {
        // Taps the centre's row with this id and returns the dl_list of the activity it opens.
        Activity list = AppRobot.open(pre, row);
        return list.findViewById(R.id.dl_list);
    }

    /** The row showing this text. */
    private static int row(ListView list, String title) {
        // Only laid-out children are scanned, and the whole title is compared; no match gives -1,
        // which the last test asserts.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.dl_msg_title)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void noticesListTodaysOpeningsAndTheOpenCounts() {
        // Alice's fingerprint opening and an open-count record (Alice 4 by fingerprint, Cleaner 1
        // by card) are notices; the PasswdError record is an exception.
        push("DoorLockNotify", "{\"SubSn\":\"0001\",\"MsgType\":\"FingerPrint\",\"Msg\":\"Alice\"}");
        push("DoorLockNotify", "{\"SubSn\":\"0001\",\"MsgType\":\"DoorLockOpenCount\",\"DoorLockOpenCount\":"
                + "{\"FingerPrint\":[{\"UserNickName\":\"Alice\",\"OpenCount\":4}],\"Card\":[{\"UserNickName\":\"Cleaner\",\"OpenCount\":1}]}}");
        push("DoorLockAlarm", "{\"SubSn\":\"0001\",\"MsgType\":\"PasswdError\"}");
        // dl_dev_mess stays hidden with these records.
        assertEquals(View.GONE, pre.findViewById(R.id.dl_dev_mess).getVisibility());

        ListView notices = open(R.id.dl_notify);
        // The two DoorLockNotify records give two rows; the PasswdError alarm is not among them.
        assertEquals(2, notices.getAdapter().getCount());
        // A fingerprint opening shows as the user's name followed by the Has_go_home text.
        assertTrue(row(notices, "Alice" + FunSDK.TS("Has_go_home")) >= 0);
        int count = row(notices, FunSDK.TS("Message_Statistics"));
        // The id argument is 0; only the position picks the row.
        notices.performItemClick(notices.getChildAt(count), count, 0);
        DoorMsgStatisticsActivity stats = (DoorMsgStatisticsActivity) AppRobot.next((Activity) notices.getContext());
        ListView counts = stats.findViewById(R.id.doorlock_msg_statistics_lv);
        // One row per user with a count: Alice's fingerprint and Cleaner's card.
        assertEquals(2, counts.getAdapter().getCount());
        // The first row shows OpenCount 4 followed by the sCount text.
        assertEquals("4" + FunSDK.TS("sCount"), ((ListSelectItem) counts.getChildAt(0).findViewById(R.id.doorlock_msg_user_info)).getRightText());

        ListView alarms = open(R.id.dl_alarm);
        // Only the PasswdError record is listed.
        assertEquals(1, alarms.getAdapter().getCount());
        // no picture with it
        alarms.performItemClick(alarms.getChildAt(0), 0, 0);
        assertEquals(FunSDK.TS("No_Push_Pic"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingRemovesEveryMessageOfTheLock() {
        push("DoorLockNotify", "{\"SubSn\":\"0001\",\"MsgType\":\"Passwd\",\"Msg\":\"Bob\"}");
        // The title bar's "Clear all" is found by its text.
        AppRobot.tapText(pre.findViewById(R.id.dev_set_title), "Clear all");
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirmation's positive button reads continue_clear.
        assertEquals(FunSDK.TS("continue_clear"), ((TextView) ask.findViewById(R.id.tv_dialog_positive)).getText().toString());
        ask.findViewById(R.id.rl_dialog_positive).performClick();
        AppRobot.idle(2);
        // Every stored record of the lock is gone, not just the rows on screen.
        assertTrue(AlarmHost.alarms(LockRobot.SN).isEmpty());
        assertEquals(FunSDK.TS("Delete_S"), ShadowToast.getTextOfLatestToast());

        open(R.id.dl_notify);
        // With nothing stored, opening the notices toasts EE_NOT_FOUND_ALARM_INFO.
        assertEquals(FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOpenCountMessageWithoutCountsIsADataError() {
        // An open-count record with no DoorLockOpenCount object in it.
        push("DoorLockNotify", "{\"SubSn\":\"0001\",\"MsgType\":\"DoorLockOpenCount\"}");
        ListView notices = open(R.id.dl_notify);
        notices.performItemClick(notices.getChildAt(0), 0, 0);
        Activity stats = AppRobot.next((Activity) notices.getContext());
        assertEquals(FunSDK.TS("Data_exception"), ShadowToast.getTextOfLatestToast());
        // The statistics screen toasts Data_exception and finishes itself.
        assertTrue(stats.isFinishing());
    }

    @Test
    public void aListOpenedAgainForExceptionsShowsTheExceptions() {
        push("DoorLockNotify", "{\"SubSn\":\"0001\",\"MsgType\":\"FingerPrint\",\"Msg\":\"Alice\"}");
        push("DoorLockAlarm", "{\"SubSn\":\"0001\",\"MsgType\":\"PasswdError\"}");
        ListView list = open(R.id.dl_notify);
        DoorLockMsgActivity msg = (DoorLockMsgActivity) list.getContext();
        assertEquals(1, list.getAdapter().getCount());

        // An exception push opens the list on top again.
        msg.onNewIntent(new Intent(msg.getIntent()).putExtra("msgType", DoorLockMsgActivity.TYPE_ALARM));
        AppRobot.idle(2);
        // The title now reads Exception_Message.
        assertTrue(LockRobot.shows(msg.findViewById(R.id.dev_set_title), FunSDK.TS("Exception_Message")));
        // Looked up again from the activity instead of reusing the earlier reference.
        list = msg.findViewById(R.id.dl_list);
        assertEquals(1, list.getAdapter().getCount());
        // One row, and it is not Alice's notice.
        assertEquals(-1, row(list, "Alice" + FunSDK.TS("Has_go_home")));
    }
}
