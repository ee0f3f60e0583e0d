/*
 * Tests the PTZ preset screens against the simulated camera host. openPresets walks from the
 * arming screen through the intro screen to the preset grid; slot and name reach into the grid's
 * first page by child index, edit long-presses a slot to get the edit screen, and back hands that
 * screen's finished result to the grid by calling onActivityResult directly. The first test adds a
 * preset, turns to it, renames it, links a sensor and deletes it, checking Uart.PTZPreset and
 * Consumer.SensorAlarm on the camera after each change. The second test loads 32 presets and
 * checks that adding one more is refused.
 */
package com.sydevia.devset.preset.view;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sim.DeviceHost;
import com.sydevia.devset.DevDyncAlarmActivity;
import com.sydevia.dialog.AlarmIntervalDlgTest;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PTZ presets with sensor linkage, opened from the demo camera's alarm screen (it turns and has
 * wireless sensors, so smart type 0: the camera's own sensors).
 */
@RunWith(RobolectricTestRunner.class)
public class PresetActivityTest {
    /**
     * The same serial as AlarmIntervalDlgTest.CAMERA, the camera openArming reaches, so the
     * configs read here are the ones these screens change.
     */
    private static final String CAMERA = "1a2b3c4d5e6f0001";

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    /** The alarm screen's presets row, first through the intro. */
    private static PresetActivity openPresets() {
        DevDyncAlarmActivity alarm = AlarmIntervalDlgTest.openArming();
        View row = alarm.findViewById(R.id.dync_alarm_preset);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // The intro is its own activity, and its confirm button starts the grid; idle(3) gives the
        // grid time to load the camera's presets before the tests read names.
        PresetPreActivity pre = (PresetPreActivity) AppRobot.next(alarm);
        pre.findViewById(R.id.confirm).performClick();
        PresetActivity presets = (PresetActivity) AppRobot.next(pre);
        AppRobot.idle(3);
        return presets;
    }

    /** The picture of preset slot i on the first page. */
    private static View slot(PresetActivity a, int i) {
        RecyclerView page = a.findViewById(R.id.recycler_view);
        // getChildAt counts laid-out children, so i is a position on the first page only; slot 0
        // holds preset Id 1, as the GotoPreset,1 check shows.
        return ((ViewGroup) page.getChildAt(i)).findViewById(R.id.img_item);
    }

    private static String presets() {
        // The config text is an array per channel, each an array of objects with Id and
        // PresetName, as in the string expected after the delete.
        return DeviceHost.config(CAMERA, "Uart.PTZPreset");
    }

    /** Long press on slot i opens the edit screen for it. */
    private static PresetEditActivity edit(PresetActivity a, int i) {
        // A long press starts PresetEditActivity, while a plain click turns the camera; the cast
        // throws if another activity is started.
        slot(a, i).performLongClick();
        PresetEditActivity e = (PresetEditActivity) AppRobot.next(a);
        AppRobot.idle(2);
        return e;
    }

    /** The edit screen's result reaches the preset screen. */
    private static void back(PresetActivity a, PresetEditActivity e) {
        // The edit screen must have finished itself; its result code and intent are then delivered
        // to the grid under ACT_REQUEST.
        assertTrue(e.isFinishing());
        a.onActivityResult(PresetEditActivity.ACT_REQUEST, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        AppRobot.idle(1);
    }

    private static String name(PresetActivity a, int i) {
        RecyclerView page = a.findViewById(R.id.recycler_view);
        return ((TextView) ((ViewGroup) page.getChildAt(i)).findViewById(R.id.name_item)).getText().toString();
    }

    /** Taps the view showing text (the title bar's text button). */
    private static void clickText(View root, String text) {
        // FIND_VIEWS_WITH_TEXT matches case-insensitively on a substring; found.get(0) throws if
        // nothing matches, which fails the test.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void addTurnToRenameLinkAndDeleteAPreset() {
        PresetActivity a = openPresets();
        // The camera starts with one preset, Window.
        assertEquals("Window", name(a, 0));

        // Adding writes a second preset, Id 2, to the camera config.
        a.findViewById(R.id.add_preset).performClick();
        AppRobot.idle(3);
        assertTrue(presets().contains("{\"Id\":2,"));
        // A tap on slot 0 turns the camera to preset 1, seen as the device's last PTZ command.
        slot(a, 0).performClick();
        AppRobot.idle(1);
        assertEquals("GotoPreset,1", DeviceHost.device(CAMERA).lastPtz);

        // rename (cut to 16 characters) and link the door sensor
        PresetEditActivity e = edit(a, 1);
        e.findViewById(R.id.lsi_preset_name).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.dev_name)).setText("Front door and garden path");
        // The entered name has 26 characters; its first 16 are "Front door and g", the name
        // checked after saving.
        dlg.findViewById(R.id.modify_ok).performClick();
        ((RecyclerView) e.findViewById(R.id.rv_sensors)).getChildAt(0).findViewById(R.id.lsi_item).performClick();
        // Save is the text button in the edit screen's title bar; idle(3) lets both configs be
        // written before back delivers the result.
        clickText(e.findViewById(R.id.xtb_edit_preset), FunSDK.TS("save"));
        AppRobot.idle(3);
        back(a, e);
        assertEquals("Front door and g", name(a, 1));
        assertTrue(presets().contains("\"PresetName\":\"Front door and g\""));
        // The first sensor's PtzLink now points at preset 2, the one just renamed.
        assertTrue(DeviceHost.config(CAMERA, "Consumer.SensorAlarm").contains("\"PtzLink\":[[\"Preset\",2]]"));

        // delete after confirming: the sensor link goes with it
        e = edit(a, 1);
        e.findViewById(R.id.delete_preset).performClick();
        // Delete asks first; the dialog's positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        AppRobot.idle(3);
        back(a, e);
        // Only Window is left in the camera's list.
        assertEquals("[[{\"Id\":1,\"PresetName\":\"Window\"}]]", presets());
        assertTrue(DeviceHost.config(CAMERA, "Consumer.SensorAlarm").contains("\"PtzLink\":[[\"None\",0]]"));
        // The emptied slot 1 keeps its place in the grid but hides its name.
        assertEquals(View.GONE, ((ViewGroup) ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(1)).findViewById(R.id.name_item).getVisibility());
    }

    @Test
    public void noMoreThan32Presets() {
        // Builds one channel holding presets Id 1 to 32, named P1 to P32, and sets it on the
        // camera before the screen opens, so the grid loads a full list.
        com.alibaba.fastjson.JSONArray full = new com.alibaba.fastjson.JSONArray();
        for (int id = 1; id <= 32; id++) {
            full.add(com.alibaba.fastjson.JSON.parse("{\"Id\":" + id + ",\"PresetName\":\"P" + id + "\"}"));
        }
        com.alibaba.fastjson.JSONArray channels = new com.alibaba.fastjson.JSONArray();
        channels.add(full);
        DeviceHost.device(CAMERA).setConfig("Uart.PTZPreset", -1, channels);
        PresetActivity a = openPresets();
        a.findViewById(R.id.add_preset).performClick();
        AppRobot.idle(2);
        // The add is refused with a toast, and the config is the same JSON text that was set, so
        // nothing was written.
        assertEquals("已达到最大预置点数量", ShadowToast.getTextOfLatestToast());
        assertEquals(channels.toJSONString(), presets());
    }
}
