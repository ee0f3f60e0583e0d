/*
 * Tests the bell's scheduled wake-up call list and its CallSetActivity editor: adding, renaming,
 * deleting, and refusing two calls at the same time. The list is built through a Robolectric
 * ActivityController that the test keeps, so backToList can run the lifecycle of a user returning
 * to it. Each screen change is followed by an idle, and every check reads Consumer.ReserveWakeUp
 * straight from DeviceHost as a JSON array.
 */
package com.sydevia.devset.IDR.reservation;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lib.FunSDK;
import com.lib.sim.DeviceHost;
import com.sydevia.devset.IDR.BellRobot;
import com.ui.controls.XTitleBar;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Scheduled wake-up calls - add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class CallListActivityTest {
    /**
     * IDRMainSetActivityOpener.open sets this in setUp; it is kept as a controller so the list's
     * lifecycle can be driven.
     */
    private ActivityController<CallListActivity> list;

    @Before
    public void setUp() {
        AppRobot.reset();
        IDRMainSetActivityOpener.open(this);
    }

    private JSONArray calls() {
        // Parses the bell's stored config afresh on each call, so it reflects the latest save
        // rather than what the list shows.
        return JSONArray.parseArray(DeviceHost.config(BellRobot.SN, "Consumer.ReserveWakeUp"));
    }

    /** The list asks for the call screen; it saves and the user comes back to the list. */
    private CallSetActivity callScreen() {
        // Must follow a click that starts the call screen, since AppRobot.next takes the activity
        // the list started.
        CallSetActivity set = (CallSetActivity) AppRobot.next(list.get());
        AppRobot.idle(2);
        return set;
    }

    private void save(CallSetActivity set) {
        ((XTitleBar) set.findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        AppRobot.idle(2);
    }

    private void backToList() {
        // Runs the list through pause, stop, restart, start and resume, as when the user comes
        // back from the call screen, so it shows what was saved there.
        list.pause().stop().restart().start().resume();
        AppRobot.idle(2);
    }

    private View row(int i) {
        RecyclerView rv = list.get().findViewById(R.id.call_list);
        // The RecyclerView is measured and laid out by hand at 720 by 1280 so its layout manager
        // has child views for findViewByPosition to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void addEditAndDeleteAWakeUpCall() {
        // With no calls stored the empty image is shown, and it must return once the last call is
        // deleted.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.empty_iv).getVisibility());
        ((XTitleBar) list.get().findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        CallSetActivity add = callScreen();
        save(add);
        assertTrue(add.isFinishing());
        // A new call is named from the Call_Reservation text plus its number, 1 for the first
        // call.
        assertEquals(FunSDK.TS("Call_Reservation") + "1", calls().getJSONObject(0).getString("Name"));

        backToList();
        row(0).findViewById(R.id.item).performClick();
        CallSetActivity edit = callScreen();
        edit.findViewById(R.id.call_name).performClick();
        // The rename dialog is the latest dialog shown; its field is set and confirmed before the
        // call is saved.
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.dev_name)).setText("School run");
        dlg.findViewById(R.id.modify_ok).performClick();
        save(edit);
        assertEquals("School run", calls().getJSONObject(0).getString("Name"));

        backToList();
        // Deleting from the row opens no call screen, and the stored array must be empty after
        // idling.
        row(0).findViewById(R.id.delete).performClick();
        AppRobot.idle(2);
        assertEquals(0, calls().size());
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.empty_iv).getVisibility());
    }

    @Test
    public void twoCallsInTheSameMinuteAreRefused() {
        // Stores two looping calls an hour apart, at 08:00 and 09:00, which backToList then makes
        // the list show.
        BellRobot.bell().setConfig("Consumer.ReserveWakeUp", -1, JSON.parse("[{\"ID\":\"1\",\"Name\":\"A\",\"DateTime\":\"2030-01-01 08:00:00\",\"Loop\":true},"
                + "{\"ID\":\"2\",\"Name\":\"B\",\"DateTime\":\"2030-01-01 09:00:00\",\"Loop\":true}]"));
        backToList();
        // Row 1 is call B at 09:00; its hour is set to 8 below, the same time as call A.
        row(1).findViewById(R.id.item).performClick();
        CallSetActivity edit = callScreen();
        edit.findViewById(R.id.call_time).performClick();
        AppRobot.idle(1);
        Fragment times = edit.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        times.getView().findViewById(R.id.call_set_time).performClick();
        AppRobot.idle(1);
        // The date picker dialog is a child fragment of the times fragment, under the tag date.
        DialogFragment pick = (DialogFragment) times.getChildFragmentManager().findFragmentByTag("date");
        ((NumberPicker) pick.getDialog().findViewById(R.id.np_hour)).setValue(8);
        pick.getDialog().findViewById(R.id.pick_ok).performClick();
        // Back leaves the times fragment and returns to the call screen before saving.
        edit.onBackPressed();
        AppRobot.idle(1);
        save(edit);

        // The clash is refused with a toast, the screen stays open, and B keeps its 09:00 time on
        // the bell.
        assertTrue(ShadowToast.showedToast(FunSDK.TS("Already_Has_The_Same_Call_Time")));
        assertFalse(edit.isFinishing());
        assertEquals("2030-01-01 09:00:00", calls().getJSONObject(1).getString("DateTime"));
    }

    /** Opens the list from the hub's row with a controller the test keeps. */
    static final class IDRMainSetActivityOpener {
        /**
         * Clicks the hub's call-reservation row, takes the intent it started, and builds the list
         * from that same intent; setup runs the activity from create through resume.
         */
        static void open(CallListActivityTest t) {
            com.sydevia.devset.IDR.IDRMainSetActivity hub = BellRobot.openHub();
            hub.findViewById(R.id.notice_call_reservation).performClick();
            Intent intent = AppRobot.nextIntent(hub);
            t.list = Robolectric.buildActivity(CallListActivity.class, intent).setup();
            AppRobot.idle(2);
        }
    }
}
