/*
 * Exercises the home screen's device list against the demo account's four simulated devices, using
 * Robolectric with a tall screen qualifier. setUp resets the app robot, clears a static prompt
 * flag and logs in before each test. pos looks a serial up in the DataCenter device list, and row
 * turns that position into a visible list child. Taps go through tapRow, tapButton or touch, and
 * next reads the intent the main activity started. Each test checks both what is on screen and the
 * resulting state in DeviceHost, Cloud or DataCenter.
 */
package com.sydevia.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sim.Cloud;
import com.lib.sim.DeviceHost;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.activity.MonitorActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevDyncAlarmActivity;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.IDR.IDRMainSetActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.ui.controls.ButtonTouch;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list of the home screen and the entries of each device row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DeviceFragmentTest {
    /**
     * Serials of the demo account's four devices, the same keys that DataCenter, DeviceHost and
     * Cloud use for them.
     */
    private static final String CAM = "1a2b3c4d5e6f0001";
    private static final String BELL = "1a2b3c4d5e6f0002";
    private static final String LOCK = "1a2b3c4d5e6f0003";
    private static final String FISH = "1a2b3c4d5e6f0004";

    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppRobot.reset();
        // A prompt left open by an earlier test in this JVM would block the next one.
        Field showing = XMPromptDlg.class.getDeclaredField("mIsDialogShowing");
        // The field is static, so setBoolean is given null as its target object.
        showing.setAccessible(true);
        showing.setBoolean(null, false);
        main = AppRobot.loginDemo();
        list = (ListView) main.findViewById(R.id.main_lv);
    }

    private static int pos(String sn) {
        // Searches the DataCenter list by serial and returns -1 when it is absent; the delete test
        // relies on that -1 to prove a device was removed.
        for (int i = 0; i < DataCenter.Instance().GetDevList().size(); i++) {
            if (DataCenter.Instance().GetDevList().get(i).getSN().equals(sn)) {
                return i;
            }
        }
        return -1;
    }

    private View row(String sn) {
        // Subtracts the first visible position because getChildAt counts only the rows on screen.
        // A row that is scrolled away, or a serial with pos -1, gives a child index outside the
        // children.
        return list.getChildAt(pos(sn) - list.getFirstVisiblePosition());
    }

    private static void touch(View v) {
        // A down and an up at the same point, 10 ms apart, make a tap for views that react to raw
        // touch events rather than to performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Taps a row button (ButtonTouch takes the touches on its inner layout). */
    private void tapButton(String sn, int id) {
        View b = row(sn).findViewById(id);
        if (b instanceof ButtonTouch) {
            // The touch goes to the first child; every other kind of view gets a plain click.
            touch(((ViewGroup) b).getChildAt(0));
        } else {
            b.performClick();
        }
        // Idling lets posted work such as toasts and activity starts run before the caller checks
        // anything.
        AppRobot.idle(1);
    }

    private void tapRow(String sn) {
        // Goes through the ListView's item click listener, passing the row's adapter position as
        // both position and id.
        list.performItemClick(row(sn), pos(sn), pos(sn));
        AppRobot.idle(1);
    }

    private static int stateIcon(View row) {
        Drawable d = row.findViewById(R.id.state_tv).getBackground();
        // Returns the resource the state view's background was inflated from, so tests can compare
        // it with R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }

    /** Pulls the list down far enough to refresh and waits for the answers. */
    private void pull() {
        // The gesture presses at y 100, moves in 100 px steps to y 500 and releases there, a pull
        // of 400 px.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 100; y <= 500; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 500, 0));
        // Two idle rounds let the devices' answers reach the adapter before the rows are read.
        AppRobot.idle(2);
    }

    private Intent next() {
        return AppRobot.nextIntent(main);
    }

    private static boolean motionDetect(String sn) {
        // Reads channel 0's Detect.MotionDetect config and returns its Enable flag; the tests show
        // the row's arm switch following this flag.
        return ((JSONObject) DeviceHost.device(sn).getConfig("Detect.MotionDetect", 0)).getBooleanValue("Enable");
    }

    @Test
    public void listShowsEachDeviceWithStateAndPullRefreshReadsThemAgain() {
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Living Room", ((TextView) row(CAM).findViewById(R.id.name_tv)).getText().toString());
        // stateIcon reads back which drawable the row's state view was built from.
        assertEquals(R.drawable.icon_online, stateIcon(row(FISH)));
        CheckBox arm = (CheckBox) row(CAM).findViewById(R.id.dev_mode);
        assertTrue(arm.isChecked());
        // Checked means armed, so the switch's label offers Disarm.
        assertEquals("Disarm", arm.getText().toString());

        // The fish-eye camera goes offline and the camera is disarmed elsewhere; the user pulls the list down.
        DeviceHost.device(FISH).online = false;
        // The config is read, changed and written back whole, so only Enable differs on the
        // device.
        JSONObject md = (JSONObject) DeviceHost.device(CAM).getConfig("Detect.MotionDetect", 0);
        md.put("Enable", false);
        DeviceHost.device(CAM).setConfig("Detect.MotionDetect", 0, md);
        pull();

        // After going offline the device keeps its place in the list.
        assertEquals(3, pos(FISH));
        assertEquals(R.drawable.icon_offline, stateIcon(row(FISH)));
        arm = (CheckBox) row(CAM).findViewById(R.id.dev_mode);
        // The refresh picked up the new motion-detect state: the switch is unchecked and offers
        // Arm.
        assertFalse(arm.isChecked());
        assertEquals("Arm", arm.getText().toString());
    }

    @Test
    public void tapOpensLiveViewWithTheFollowingOnlineCameras() {
        tapRow(CAM);
        Intent it = next();
        assertEquals(MonitorActivity.class.getName(), it.getComponent().getClassName());
        // Both arrays have four slots: the tapped camera comes first, then the next online camera
        // (FISH, type 17), and the remaining slots are null and 0. BELL and LOCK, which sit
        // between them in the list, are not included.
        assertArrayEquals(new String[]{CAM, FISH, null, null}, it.getStringArrayExtra("devIds"));
        assertArrayEquals(new int[]{0, 17, 0, 0}, it.getIntArrayExtra("devTypes"));
        // strOptDevID holds the serial of the device currently being operated on.
        assertEquals(CAM, DataCenter.Instance().strOptDevID);

        // The sleeping lock is woken by the first tap, the next tap opens its live view.
        tapRow(LOCK);
        // Five idle rounds give the wake-up time to finish, and no screen opens in the meantime.
        AppRobot.idle(5);
        assertNull(next());
        // The lock is no longer sleeping after the first tap.
        assertFalse(DeviceHost.device(LOCK).sleeping);
        tapRow(LOCK);
        it = next();
        assertEquals(DoorLockMonitorActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(LOCK, it.getStringArrayExtra("devIds")[0]);
    }

    @Test
    public void offlineDeviceRefusesLiveViewSettingsAndArming() {
        DeviceHost.device(FISH).online = false;
        // The refresh lets the row take up the offline state before any tap is made.
        pull();
        tapRow(FISH);
        assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
        // Resetting the toast record means each later check sees only the toast from its own tap.
        ShadowToast.reset();
        tapButton(FISH, R.id.dev_set);
        assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tapButton(FISH, R.id.dev_mode_rl);
        assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
        // None of the three taps started an activity.
        assertNull(next());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheDeviceFromTheAccount() {
        // The first pass declines and the second confirms; each pass long-presses the row, picks
        // the menu's Delete entry and answers the confirmation prompt.
        for (boolean confirm : new boolean[]{false, true}) {
            list.getOnItemLongClickListener().onItemLongClick(list, row(CAM), pos(CAM), pos(CAM));
            View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals("Delete", ((TextView) dlg.findViewById(R.id.text_context2)).getText().toString());
            // The menu entry reacts to touches, so it gets a tap rather than a click.
            touch(dlg.findViewById(R.id.text_layout2));
            View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals("Delete this device?", ((TextView) prompt.findViewById(R.id.tv_dialog_tip)).getText().toString());
            prompt.findViewById(confirm ? R.id.rl_dialog_positive : R.id.rl_dialog_negative).performClick();
            AppRobot.idle(1);
            // After declining, the cloud account still holds the device; after confirming, it no
            // longer does.
            assertEquals(!confirm, Cloud.account("demo").device(CAM) != null);
        }
        // The list shrinks to three rows and DataCenter no longer knows the serial.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(-1, pos(CAM));
        assertEquals("Device deleted", ShadowToast.getTextOfLatestToast());
    }

    private View titleButton(int group) {
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.device_title);
        // Each title group holds its button as its first child; these tests use group 0 to switch
        // to the simple list and group 2 to toggle sorting.
        return ((ViewGroup) bar.getChildAt(group)).getChildAt(0);
    }

    @Test
    public void simpleViewAndDragOrderAreKept() {
        titleButton(0).performClick();
        AppRobot.idle(1);
        ListView simple = (ListView) main.findViewById(R.id.main_lv_simple);
        assertEquals(View.VISIBLE, simple.getVisibility());
        // In the simple view the first row shows CAM's serial.
        assertEquals(CAM, ((TextView) simple.getChildAt(0).findViewById(R.id.devno_tv)).getText().toString());

        // Sorting on: the camera is dragged by its handle below the lock; sorting off saves the order.
        titleButton(2).performClick();
        AppRobot.idle(1);
        View handle = simple.getChildAt(0).findViewById(R.id.show_drag_view);
        // With sorting on, each row shows a drag handle.
        assertEquals(View.VISIBLE, handle.getVisibility());
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        // Presses 5 px inside the handle, then makes 30 moves, 20 ms apart and 8 px lower each
        // time, 240 px in all. The release at at[1] + 245 matches where the last move ended.
        simple.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        for (int i = 1; i <= 30; i++) {
            simple.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + 5 + i * 8, 0));
            // Idling after each move lets the list follow the drag step by step.
            AppRobot.idle(0);
        }
        simple.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 245, 0));
        // A second tap on the sort button ends sorting, which saves the order; the handles are
        // then hidden.
        titleButton(2).performClick();
        AppRobot.idle(1);
        assertEquals(View.GONE, simple.getChildAt(0).findViewById(R.id.show_drag_view).getVisibility());

        // Next login: still the simple view, in the saved order.
        main = AppRobot.loginDemo();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_lv_simple).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_lv).getVisibility());
        // The dragged camera now sits at index 2, with BELL at the top of the list.
        assertEquals(2, pos(CAM));
        assertEquals(BELL, DataCenter.Instance().GetDevList().get(0).getSN());
    }

    @Test
    public void shareSendsALinkWhoseKeyDecodesToTheDevice() {
        tapButton(FISH, R.id.dev_share);
        // next() returns a wrapper intent, and the intent that carries the link is stored in it as
        // EXTRA_INTENT.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("http://mi.vendor.example/share/index.html?"));
        // key is the text after key= up to the next & or the end of the link; for key=ab&x=1 it is
        // ab.
        String key = link.substring(link.indexOf("key=") + 4);
        key = key.contains("&") ? key.substring(0, key.indexOf('&')) : key;
        // The decoded key must begin with the serial followed by the comma-separated fields shown;
        // the assert message prints the decoded text if the check fails.
        assertTrue(FunSDK.DecDevInfo(key), FunSDK.DecDevInfo(key).startsWith(FISH + ",admin,1234,17,"));

        // Not in direct (AP) connection.
        DataCenter.Instance().setLoginSType(3);
        tapButton(FISH, R.id.dev_share);
        assertEquals("Not available in direct (AP) connection mode", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void shareIsHiddenUnlessTheAppEnablesIt() throws Exception {
        assertEquals(View.VISIBLE, row(CAM).findViewById(R.id.dev_share).getVisibility());
        // Changes the installed package's meta-data through the package manager shadow. The flag
        // is read when the main screen is built, so the test logs in again and takes the new list.
        ApplicationInfo app = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).applicationInfo;
        app.metaData.putBoolean("DEVICE_SHARE_ENABLE", false);
        main = AppRobot.loginDemo();
        list = (ListView) main.findViewById(R.id.main_lv);
        assertEquals(View.GONE, row(CAM).findViewById(R.id.dev_share).getVisibility());
    }

    @Test
    public void messagesOpenTheAlarmListOrTheLockMessages() {
        tapButton(CAM, R.id.dev_mess);
        Intent it = next();
        assertEquals(AlarmMessActivity.class.getName(), it.getComponent().getClassName());
        // The camera's devType is 0; the -1 default would show if the extra were missing.
        assertEquals(0, it.getIntExtra("devType", -1));
        // Starting the target with this intent checks that the screen can open from the extras it
        // was given.
        assertNotNull(AppRobot.start(AlarmMessActivity.class, it));
        assertEquals(CAM, DataCenter.Instance().strOptDevID);

        tapButton(LOCK, R.id.dev_mess);
        it = next();
        assertEquals(DoorLockMsgPreActivity.class.getName(), it.getComponent().getClassName());
        // The lock's message screen takes the serial as the sn_val extra instead.
        assertEquals(LOCK, it.getStringExtra("sn_val"));
        assertNotNull(AppRobot.start(DoorLockMsgPreActivity.class, it));
    }

    @Test
    public void localAndDirectLoginRefuseMessagesAndArming() {
        // Type 2 is the mode the toasts call local login, and type 3 is direct AP.
        DataCenter.Instance().setLoginSType(2);
        tapButton(CAM, R.id.dev_mess);
        assertEquals("Not available in local login mode", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tapButton(CAM, R.id.dev_mode_rl);
        assertEquals("Not available in local login mode", ShadowToast.getTextOfLatestToast());
        DataCenter.Instance().setLoginSType(3);
        tapButton(CAM, R.id.dev_mess);
        assertEquals("Not available in direct (AP) connection mode", ShadowToast.getTextOfLatestToast());
        // None of the refused taps started an activity.
        assertNull(next());
    }

    @Test
    public void armButtonOpensOneKeyArmingAndTheCameraKeepsTheNewState() {
        assertTrue(motionDetect(CAM));
        tapButton(CAM, R.id.dev_mode_rl);
        Intent it = next();
        assertEquals(DevDyncAlarmActivity.class.getName(), it.getComponent().getClassName());
        DevDyncAlarmActivity arm = AppRobot.start(DevDyncAlarmActivity.class, it);
        AppRobot.idle(1);
        CheckBox box = (CheckBox) arm.findViewById(R.id.dync_alarm_arm);
        assertTrue(box.isChecked());
        // Unchecking the arm box turns motion detection off on the device itself.
        box.performClick();
        AppRobot.idle(1);
        assertFalse(motionDetect(CAM));
        arm.finish();

        // Back on the list the row offers arming again.
        list.getAdapter().getView(pos(CAM), row(CAM), list);
        assertEquals("Arm", ((TextView) row(CAM).findViewById(R.id.dev_mode)).getText().toString());
    }

    @Test
    public void settingsOpenTheScreenOfEachKindOfDevice() {
        tapButton(CAM, R.id.dev_set);
        Intent it = next();
        assertEquals(DevSettingActivity.class.getName(), it.getComponent().getClassName());
        assertNotNull(AppRobot.start(DevSettingActivity.class, it));
        assertEquals(CAM, DataCenter.Instance().strOptDevID);

        tapButton(LOCK, R.id.dev_set);
        it = next();
        assertEquals(DoorLockMainSetActivity.class.getName(), it.getComponent().getClassName());
        assertNotNull(AppRobot.start(DoorLockMainSetActivity.class, it));
        assertEquals(LOCK, DataCenter.Instance().strOptDevID);

        tapButton(BELL, R.id.dev_set);
        it = next();
        assertEquals(IDRMainSetActivity.class.getName(), it.getComponent().getClassName());
        assertNotNull(AppRobot.start(IDRMainSetActivity.class, it));
        assertEquals(BELL, DataCenter.Instance().strOptDevID);
    }

    @Test
    public void cloudEntryOpensTheCloudPageWhichSaysNothingIsBought() {
        View cloud = row(CAM).findViewById(R.id.cloud_state_ll);
        assertEquals(View.VISIBLE, cloud.getVisibility());
        // The red tip sits next to the cloud entry while it has not been opened yet.
        assertEquals(View.VISIBLE, row(CAM).findViewById(R.id.red_tip).getVisibility());
        // The server offers no cloud storage for the fish-eye camera.
        assertEquals(View.GONE, row(FISH).findViewById(R.id.cloud_state_ll).getVisibility());

        tapButton(CAM, R.id.cloud_state_ll);
        Intent it = next();
        assertEquals(CloudWebActivity.class.getName(), it.getComponent().getClassName());
        // Opening the cloud page stores false under is_first_show_cloud.
        assertFalse(SPUtil.getInstance(main).getSettingParam("is_first_show_cloud", true));
        CloudWebActivity page = AppRobot.start(CloudWebActivity.class, it);
        AppRobot.idle(1);
        assertEquals("Cloud storage: Not activated", ((TextView) page.findViewById(R.id.web_state)).getText().toString());
    }

    private View menu(ListView simple, String sn) {
        // getChildAt(pos(sn)) assumes the simple list is scrolled to the top, so that child index
        // and position are the same.
        simple.getOnItemLongClickListener().onItemLongClick(simple, simple.getChildAt(pos(sn)), pos(sn), pos(sn));
        AppRobot.idle(1);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void simpleListMenuShowsArmStateCloudWhereOfferedAndDeletes() {
        titleButton(0).performClick();
        AppRobot.idle(1);
        ListView simple = (ListView) main.findViewById(R.id.main_lv_simple);
        View m = menu(simple, CAM);
        // The camera is armed, so its menu offers Disarm.
        assertEquals("Disarm", ((TextView) m.findViewById(R.id.dev_look_home)).getText().toString());
        TextView cloud = (TextView) m.findViewById(R.id.dev_cloud);
        assertEquals(View.VISIBLE, cloud.getVisibility());
        // Offered but not bought: the plain menu colour.
        assertEquals(main.getResources().getColor(R.color.menu_text_color), cloud.getCurrentTextColor());
        m.findViewById(R.id.close).performClick();
        AppRobot.idle(1);

        m = menu(simple, BELL);
        // BELL's menu hides both the arm entry and the cloud entry.
        assertEquals(View.GONE, m.findViewById(R.id.dev_look_home).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.dev_cloud).getVisibility());
        m.findViewById(R.id.dev_delete).performClick();
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        prompt.findViewById(R.id.rl_dialog_positive).performClick();
        AppRobot.idle(1);
        // Deleting from the simple list removes the device from the cloud account as well as from
        // the adapter.
        assertNull(Cloud.account("demo").device(BELL));
        assertEquals(3, simple.getAdapter().getCount());
    }
}
