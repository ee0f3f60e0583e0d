/*
 * Tests the live-view screen. It is opened with a devIds/devTypes intent built from the demo
 * account's device list, and its buttons, touches, configuration changes and network broadcasts
 * are driven from here. Results are read from three places. MediaHost players show what is
 * streaming, talking or recording. DeviceHost devices show the PTZ commands and configs they
 * received. Views, toasts and started intents show what the screen did. Small helpers build the
 * intent and send taps and touches, and others find a device's live or talk player, window 0's
 * video control, and popup buttons. A few helpers change a device's abilities or battery before
 * the screen opens.
 */
package com.sydevia.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sim.Device;
import com.lib.sim.DeviceHost;
import com.lib.sim.MediaHost;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.SwitchFishEyeView;
import com.ui.controls.ButtonCheck;
import com.ui.media.VideoWndCtrl;
import com.xm.csee.AppRobot;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xmgl.vrsoft.VRSoftGLView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live view, opened from the device list the way DeviceFragment.openChannel does. */
@RunWith(RobolectricTestRunner.class)
public class MonitorActivityTest {
    /**
     * These are serial numbers of three devices in the demo account's list. The tests use them as
     * a plain camera, a doorbell and a fish-eye camera.
     */
    private static final String CAM = "1a2b3c4d5e6f0001";
    private static final String BELL = "1a2b3c4d5e6f0002";
    private static final String FISH = "1a2b3c4d5e6f0004";

    @Before
    public void setUp() {
        AppRobot.reset();
        // Audio and storage permissions are granted up front for the talk, snapshot and recording
        // tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Logs in and opens the device as a tap in the list does: the online cameras after it fill the other windows. */
    private static MonitorActivity open(String devId) {
        AppRobot.loginDemo();
        return AppRobot.start(MonitorActivity.class, channelIntent(devId));
    }

    private static Intent channelIntent(String devId) {
        // The device list is walked in order. The chosen device takes slot 0, and up to three
        // later devices that are online and not IDR fill slots 1 to 3. Devices listed before it
        // are skipped because n is still 0. For example, with the chosen device first and only
        // list entries 1 and 3 qualifying, devIds becomes [dev, e1, e3, null]. Unused slots stay
        // null and their types 0.
        List<SDBDeviceInfo> list = DataCenter.Instance().GetDevList();
        String[] devIds = new String[4];
        int[] devTypes = new int[4];
        int n = 0;
        SDBDeviceInfo info = null;
        for (SDBDeviceInfo d : list) {
            if (d.getSN().equals(devId)) {
                info = d;
                devIds[n] = devId;
                devTypes[n++] = d.st_7_nType;
            } else if (n > 0 && n < 4 && d.isOnline && !Define.isIDR(d.st_7_nType)) {
                devIds[n] = d.getSN();
                devTypes[n++] = d.st_7_nType;
            }
        }
        // info stays null when devId is not in the list, so the device must be in the demo
        // account's list.
        DataCenter.Instance().mDevType = info.st_7_nType;
        DataCenter.Instance().strOptDevID = devId;
        DataCenter.Instance().setCurrentSDBDeviceInfo(info);
        Intent it = AppRobot.intent(MonitorActivity.class).putExtra("devIds", devIds).putExtra("devTypes", devTypes);
        // When the first device is IDR, one zero review handle is added per window.
        if (Define.isIDR(devTypes[0])) {
            it.putExtra("reviewHandles", new int[]{0, 0, 0, 0});
        }
        return it;
    }

    static MediaHost.Player live(String devId) {
        // Only a playing player of kind real for that device counts, so a stopped stream reads as
        // null.
        for (MediaHost.Player p : MediaHost.players()) {
            if (p.kind.equals("real") && p.source.equals(devId) && p.playing) {
                return p;
            }
        }
        return null;
    }

    private static MediaHost.Player talk(String devId) {
        // Any talk player for the device counts, playing or not, and null means the talk was
        // closed completely.
        for (MediaHost.Player p : MediaHost.players()) {
            if (p.kind.equals("talk") && p.source.equals(devId)) {
                return p;
            }
        }
        return null;
    }

    private static void click(MonitorActivity m, int id) {
        m.findViewById(id).performClick();
        AppRobot.idle(1);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One event with equal down and event times is sent straight to the view, then recycled.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Picks an entry of the split spinner as a finger does. */
    private static void chooseSplit(MonitorActivity m, int position) {
        Spinner split = m.findViewById(R.id.monitor_split);
        // The down touch goes first because the screen checks whether splitting is allowed on
        // touch; the talking test gets its refusal toast from that touch alone. Position 2 gives
        // the four-window layout.
        touch(split, MotionEvent.ACTION_DOWN, 5, 5);
        split.setSelection(position);
        AppRobot.idle(2);
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The views of the class under root, depth first. */
    private static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        // A matching view is added without searching its children; other groups are searched child
        // by child, depth first.
        if (cls.isInstance(root)) {
            out.add(cls.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return out;
    }

    /** Window 0's player window control. */
    private static VideoWndCtrl video(MonitorActivity m) {
        // Window 0's first VideoWndCtrl is used, and get(0) fails if the window holds none.
        return views(((MultiWinLayout) m.findViewById(R.id.mywndviews)).getWnd(0), VideoWndCtrl.class).get(0);
    }

    private static void setAbility(String sn, String name, boolean on) {
        Device d = DeviceHost.device(sn);
        // The device's SystemFunction config is edited in place, and the whole object is written
        // back with the one flag changed.
        JSONObject f = (JSONObject) d.config("SystemFunction");
        f.getJSONObject("OtherFunction").put(name, on);
        d.setConfig("SystemFunction", -1, f);
    }

    private static void setBattery(String sn, int percent, int storageStatus) {
        JSONObject battery = new JSONObject();
        battery.put("percent", percent);
        battery.put("electable", 0);
        // The tests use storage status 1 for a card shown by size, 0 for no card, and 2 for a card
        // still being read.
        battery.put("devStorageStatus", storageStatus);
        DeviceHost.device(sn).setConfig("Dev.ElectCapacity", -1, battery);
    }

    /** Taps a button of the file choice the "Files" button opens. */
    private static void choose(MonitorActivity m, int id) {
        // Each call reopens the popup through the Files button and taps inside the newest popup
        // window.
        click(m, R.id.monitor_view);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        AppRobot.idle(1);
    }

    private static void press(CompoundButton b) {
        // The button is marked pressed during the click, as a finger tap would leave it.
        b.setPressed(true);
        b.performClick();
        b.setPressed(false);
        AppRobot.idle(2);
    }

    /** The server-ability cache outlives the stand-in world of an earlier test. */
    private static void resetAbilityCache() {
        try {
            // Clearing the static sInstance makes SysAbilityManager start again for this test; a
            // missing field turns into a test failure.
            java.lang.reflect.Field f = SysAbilityManager.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void deviceOpensPlayingInOneWindowAndSplitsIntoFour() {
        MonitorActivity m = open(CAM);
        AppRobot.idle(2);

        assertNotNull(live(CAM));
        // The device opens on stream 0 with the screen kept on and a single window.
        assertEquals(0, live(CAM).stream);
        assertTrue((m.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        MultiWinLayout wnds = m.findViewById(R.id.mywndviews);
        assertTrue(wnds.isSingleWnd());

        // After the four-way split, window 3 exists and FISH, one of the devices after CAM, plays
        // alongside it.
        chooseSplit(m, 2);
        assertFalse(wnds.isSingleWnd());
        assertNotNull(wnds.getWnd(3));
        assertNotNull(live(CAM));
        assertNotNull(live(FISH));
    }

    @Test
    public void streamButtonSwitchesBetweenMainAndSubStream() {
        MonitorActivity m = open(CAM);
        click(m, R.id.monitor_type);
        // The first tap moves to stream 1 and sets the button value to 0; a second tap goes back
        // to stream 0.
        assertEquals(1, live(CAM).stream);
        assertEquals(0, ((ButtonCheck) m.findViewById(R.id.monitor_type)).getBtnValue());
        click(m, R.id.monitor_type);
        assertEquals(0, live(CAM).stream);
    }

    @Test
    public void soundButtonTurnsTheDeviceSoundOnAndOff() {
        MonitorActivity m = open(CAM);
        AppRobot.idle(1);
        // Sound starts at volume 0, and each tap on the voice button toggles between 0 and 100.
        assertEquals(0, live(CAM).volume);
        click(m, R.id.monitor_voice);
        assertEquals(100, live(CAM).volume);
        click(m, R.id.monitor_voice);
        assertEquals(0, live(CAM).volume);
    }

    @Test
    public void holdingTalkOpensTheIntercomUntilReleased() {
        MonitorActivity m = open(CAM);
        // Talk is held on the ripple background inside the talk button. Down opens the talk player
        // and keeps the device sound at 0, and up removes the talk player.
        View talkFace = m.findViewById(R.id.monitor_talk).findViewById(R.id.iv_ripple_bg);
        touch(talkFace, MotionEvent.ACTION_DOWN, 10, 10);
        AppRobot.idle(1);
        assertTrue(talk(CAM).playing);
        assertEquals("Talk started", lastToast());
        assertEquals(0, live(CAM).volume);

        touch(talkFace, MotionEvent.ACTION_UP, 10, 10);
        AppRobot.idle(1);
        assertNull(talk(CAM));
    }

    @Test
    public void soundCannotChangeWhileTalking() {
        MonitorActivity m = open(CAM);
        View talkFace = m.findViewById(R.id.monitor_talk).findViewById(R.id.iv_ripple_bg);
        touch(talkFace, MotionEvent.ACTION_DOWN, 10, 10);
        AppRobot.idle(1);
        // The voice button is refused while talking, and the volume stays 0; the final up touch
        // then ends the talk.
        click(m, R.id.monitor_voice);
        assertEquals("This operation is not supported", lastToast());
        assertEquals(0, live(CAM).volume);
        touch(talkFace, MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void snapshotAndRecordingAreSavedInTheAlbum() throws Exception {
        MonitorActivity m = open(CAM);
        click(m, R.id.monitor_snapshot);
        // After one snapshot, the photo folder holds exactly one non-empty jpg.
        File[] photos = new File(MyApplication.PATH_PHOTO).listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg") && photos[0].length() > 0);
        TextView notice = m.findViewById(R.id.show_notice_message);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Snapshot saved. Tap to share.", notice.getText().toString());
        // Tapping the notice starts a share intent that wraps an ACTION_SEND intent in
        // EXTRA_INTENT.
        notice.performClick();
        Intent share = AppRobot.nextIntent(m);
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(m, R.id.monitor_montage);
        assertNotNull(live(CAM).recordFile);
        // The wait passes the four-second minimum. A shorter gap hits the too-short refusal shown
        // in the next test and leaves the recording running.
        Thread.sleep(4300);
        click(m, R.id.monitor_montage);
        assertNull(live(CAM).recordFile);
        File[] videos = new File(MyApplication.PATH_VIDEO).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4") && videos[0].length() > 0);
        assertEquals("Video saved. Tap to share.", notice.getText().toString());
    }

    @Test
    public void recordingShorterThanFourSecondsIsNotStopped() {
        MonitorActivity m = open(CAM);
        click(m, R.id.monitor_montage);
        click(m, R.id.monitor_montage);
        // A stop within four seconds is refused with a toast, and the recording goes on, with
        // recordFile still set.
        assertEquals("The recording is too short", lastToast());
        assertNotNull(live(CAM).recordFile);
    }

    @Test
    public void splitIsRefusedWhileTalkingAndWithOneDevice() {
        MonitorActivity m = open(CAM);
        View talkFace = m.findViewById(R.id.monitor_talk).findViewById(R.id.iv_ripple_bg);
        touch(talkFace, MotionEvent.ACTION_DOWN, 10, 10);
        AppRobot.idle(1);
        // A touch on the split spinner during a talk is refused before any entry can be chosen.
        touch(m.findViewById(R.id.monitor_split), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("Not available during a call", lastToast());
        touch(talkFace, MotionEvent.ACTION_UP, 10, 10);

        // a direct link names one device only: there is nothing to fill four windows with
        MonitorActivity one = AppRobot.start(MonitorActivity.class, AppRobot.intent(MonitorActivity.class)
                .putExtra("devIds", new String[]{FISH}).putExtra("devTypes", new int[]{17}));
        AppRobot.idle(1);
        chooseSplit(one, 2);
        assertEquals("Not supported in direct connection mode", lastToast());
        assertTrue(((MultiWinLayout) one.findViewById(R.id.mywndviews)).isSingleWnd());
    }

    @Test
    public void fullScreenSplitIsRefusedWithOneDevice() {
        // opened with one device, as SwitchNetWorkActivity does
        AppRobot.loginDemo();
        MonitorActivity one = AppRobot.start(MonitorActivity.class, AppRobot.intent(MonitorActivity.class)
                .putExtra("devIds", new String[]{CAM}).putExtra("devTypes", new int[]{0}));
        AppRobot.idle(1);
        // The full-screen split button gets the same refusal for a single device, and the live
        // stream keeps playing.
        click(one, R.id.monitor_split_scr);
        assertEquals("Not supported in direct connection mode", lastToast());
        assertTrue(((MultiWinLayout) one.findViewById(R.id.mywndviews)).isSingleWnd());
        assertNotNull(live(CAM));
    }

    @Test
    public void swipeOnTheVideoTurnsThePtzCamera() {
        MonitorActivity m = open(CAM);
        AppRobot.idle(2);
        // Window 0's picture view receives the swipe: a drag mostly to the right sends 2,0,4 to
        // the camera and shows the right arrow, and the release sends 2,1,4.
        View picture = video(m).GetView(0);
        touch(picture, MotionEvent.ACTION_DOWN, 100, 100);
        touch(picture, MotionEvent.ACTION_MOVE, 300, 110);
        assertEquals("2,0,4", DeviceHost.device(CAM).lastPtz);
        assertEquals(View.VISIBLE, m.findViewById(R.id.ptz_right_arrow).getVisibility());
        touch(picture, MotionEvent.ACTION_UP, 300, 110);
        AppRobot.idle(1);
        assertEquals("2,1,4", DeviceHost.device(CAM).lastPtz);
    }

    @Test
    public void swipeOnACameraWithElectronicPtzMovesThePicture() {
        AppRobot.loginDemo();
        // With SupportElectronicPTZ on, a downward drag sends no PTZ command at all. Instead an
        // OPElecPTZControl config naming DirectionDown is written.
        setAbility(FISH, "SupportElectronicPTZ", true);
        MonitorActivity m = AppRobot.start(MonitorActivity.class, channelIntent(FISH));
        AppRobot.idle(2);
        View picture = video(m).GetView(0);
        touch(picture, MotionEvent.ACTION_DOWN, 100, 100);
        touch(picture, MotionEvent.ACTION_MOVE, 100, 300);
        touch(picture, MotionEvent.ACTION_UP, 100, 300);
        AppRobot.idle(1);
        assertNull(DeviceHost.device(FISH).lastPtz);
        assertTrue(DeviceHost.config(FISH, "OPElecPTZControl").contains("DirectionDown"));
    }

    @Test
    public void tourPanelSavesPointsAndStartsTheTour() {
        // The device type is set to 7 before opening, and with it the tour row is shown.
        DeviceHost.device(CAM).type = 7;
        MonitorActivity m = open(CAM);
        AppRobot.idle(2);
        assertEquals(View.VISIBLE, m.findViewById(R.id.monitor_tour_ll).getVisibility());
        click(m, R.id.monitor_tour);
        // Each add-point tap saves a preset: preset id 101 appears, and after two taps the tour
        // holds two entries.
        click(m, R.id.tour_add_point);
        click(m, R.id.tour_add_point);
        assertTrue(DeviceHost.config(CAM, "Uart.PTZPreset").contains("\"Id\":101"));
        assertEquals(2, JSONObject.parseObject(DeviceHost.config(CAM, "Uart.PTZTour")).getJSONArray("Tour").size());
        click(m, R.id.tour_start);
        // Starting the tour sends StartTour,1, and a second tap on the tour button closes the
        // panel with value 0.
        assertEquals("StartTour,1", DeviceHost.device(CAM).lastPtz);
        click(m, R.id.monitor_tour);
        assertEquals(0, ((ButtonCheck) m.findViewById(R.id.monitor_tour)).getBtnValue());
    }

    @Test
    public void tourIsRefusedWithoutTheAbility() {
        DeviceHost.device(CAM).type = 7;
        // Without SupportPTZTour, the tour row is gone even on a type 7 device.
        setAbility(CAM, "SupportPTZTour", false);
        MonitorActivity m = open(CAM);
        AppRobot.idle(2);
        assertEquals(View.GONE, m.findViewById(R.id.monitor_tour_ll).getVisibility());
    }

    @Test
    public void starlightButtonTogglesLowLuxOnTheDevice() {
        MonitorActivity m = open(CAM);
        AppRobot.idle(2);
        assertEquals(View.VISIBLE, m.findViewById(R.id.low_lux).getVisibility());
        // Each tap flips LowLuxMode in Camera.ParamEx, first to 1 and then back to 0.
        click(m, R.id.low_lux);
        assertEquals(1, JSONObject.parseObject(DeviceHost.config(CAM, "Camera.ParamEx")).getIntValue("LowLuxMode"));
        click(m, R.id.low_lux);
        assertEquals(0, JSONObject.parseObject(DeviceHost.config(CAM, "Camera.ParamEx")).getIntValue("LowLuxMode"));
    }

    @Test
    public void lightSwitchOpensTheWhiteLightPanel() {
        MonitorActivity m = open(FISH);
        AppRobot.idle(2);
        CompoundButton light = m.findViewById(R.id.light_switch);
        assertEquals(View.VISIBLE, light.getVisibility());
        // The light switch opens the white-light panel with auto mode checked. Switching the light
        // on writes WorkMode KeepOpen to Camera.WhiteLight.
        press(light);
        View panel = m.findViewById(R.id.extend_view_content);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(((CompoundButton) panel.findViewById(R.id.switch_auto_white_light)).isChecked());
        press((CompoundButton) panel.findViewById(R.id.switch_open_white_light));
        assertEquals("KeepOpen", JSONObject.parseObject(DeviceHost.config(FISH, "Camera.WhiteLight")).getString("WorkMode"));
    }

    @Test
    public void fishEyeCameraOffersItsViewModes() {
        MonitorActivity m = open(FISH);
        AppRobot.idle(2);
        // A fish-eye device plays in a VRSoftGLView with its fish controls shown. The install
        // button reveals the mode switch, and picking the wall mount hides the cylinder mode.
        assertTrue(video(m).GetView(0) instanceof VRSoftGLView);
        assertEquals(View.VISIBLE, m.findViewById(R.id.fish_controls_left).getVisibility());
        m.findViewById(R.id.fish_install).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.fish_switch).getVisibility());
        m.findViewById(R.id.fish_mode_cylinder).performClick();
        assertEquals(SwitchFishEyeView.XMVRShape.Shape_Cylinder, video(m).getShape(0));
        m.findViewById(R.id.fish_install_left).performClick();
        assertEquals(SwitchFishEyeView.XMVRMount.Wall, video(m).getCameraMount(0));
        assertEquals(View.GONE, m.findViewById(R.id.fish_mode_cylinder).getVisibility());
    }

    @Test
    public void tiltFollowsThePhoneInFullScreen() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the tilt feature has a sensor, and gsensor_switch 1 turns
        // tilt on in settings.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppRobot.loginDemo();
        // the tilt switch of the personal settings is on
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("gsensor_switch", 1);
        // An ActivityController is built here instead of AppRobot.start, so the test can drive
        // configuration changes.
        ActivityController<MonitorActivity> c = Robolectric.buildActivity(MonitorActivity.class, channelIntent(FISH)).setup();
        AppRobot.idle(2);
        MonitorActivity m = c.get();
        VRSoftGLView picture = (VRSoftGLView) video(m).GetView(0);

        // Landscape shows the full-screen controls with tilt on, and the picture listens to the
        // sensor. One tap removes that listener, and returning to portrait hides the controls.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        AppRobot.idle(1);
        assertEquals(View.VISIBLE, m.findViewById(R.id.monitor_controls_layout_scr).getVisibility());
        assertEquals(1, ((ButtonCheck) m.findViewById(R.id.monitor_gsensor_scr)).getBtnValue());
        assertTrue(shadowOf(sensors).hasListener(picture));

        click(m, R.id.monitor_gsensor_scr);
        assertFalse(shadowOf(sensors).hasListener(picture));
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(View.GONE, m.findViewById(R.id.monitor_controls_layout_scr).getVisibility());
    }

    @Test
    public void bellShowsItsBatteryAndCardAndWarnsWhenLow() {
        // The doorbell is set to 20 percent with storage status 1. showedToast checks every toast,
        // not just the latest, since other toasts may follow the low-battery warning.
        setBattery(BELL, 20, 1);
        MonitorActivity m = open(BELL);
        AppRobot.idle(3);
        assertNotNull(live(BELL));
        assertEquals(View.VISIBLE, m.findViewById(R.id.batteryView).getVisibility());
        assertEquals("12.0G", ((TextView) m.findViewById(R.id.txtSD)).getText().toString());
        assertTrue(ShadowToast.showedToast("Doorbell battery is low, please charge it"));
    }

    @Test
    public void bellPlaybackNeedsItsCard() {
        setBattery(BELL, 80, 0);
        MonitorActivity m = open(BELL);
        AppRobot.idle(3);
        assertEquals("No SD card", ((TextView) m.findViewById(R.id.txtSD)).getText().toString());
        // With no card, the playback choice is refused with a toast and nothing starts.
        choose(m, R.id.popup_record);
        assertEquals("No SD card in the device", lastToast());
        assertNull(AppRobot.nextIntent(m));

        // A new screen is opened after the battery config changes to status 2. The album choice is
        // then refused while the card is being read.
        setBattery(BELL, 80, 2);
        MonitorActivity loading = AppRobot.start(MonitorActivity.class, channelIntent(BELL));
        AppRobot.idle(3);
        choose(loading, R.id.popup_album);
        assertEquals("Reading the SD card, please wait", lastToast());
        assertNull(AppRobot.nextIntent(loading));
    }

    @Test
    public void networkIndicatorsShowSpeedSignalAndMobileData() {
        MonitorActivity m = open(CAM);
        AppRobot.idle(2);
        assertEquals("256.00KB/S", ((TextView) m.findViewById(R.id.show_network_speed)).getText().toString());
        ImageView signal = null;
        // The signal icon is found among window 0's ImageViews by the resource its drawable was
        // created from.
        for (ImageView v : views(video(m).getPlayVideoWnd(0), ImageView.class)) {
            if (v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.device_wifi_general) {
                signal = v;
            }
        }
        assertNotNull(signal);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // On mobile data, the handle is read after the first broadcast. A second broadcast then
        // restarts playback with a new handle and shows the tip view.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRobot.idle(1);
        int before = live(CAM).handle;
        m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRobot.idle(2);
        assertTrue(live(CAM).handle != before);
        assertEquals(View.VISIBLE, m.findViewById(R.id.tip_view).getVisibility());

        // With no active network, the broadcast brings the not-connected toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRobot.idle(1);
        assertEquals("Network not connected", lastToast());
    }

    @Test
    public void filesButtonOpensPlaybackAlbumAndCloud() {
        // The ability cache is cleared so this test queries the server again; the cloud button's
        // visibility below depends on that answer.
        resetAbilityCache();
        MonitorActivity m = open(CAM);
        AppRobot.idle(2);
        choose(m, R.id.popup_record);
        Intent it = AppRobot.nextIntent(m);
        assertEquals(PlayBackActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(CAM, it.getStringExtra("devId"));
        // Starting each target with the captured intent confirms that the screen opens from it.
        assertNotNull(AppRobot.start(PlayBackActivity.class, it));

        choose(m, R.id.popup_album);
        Intent album = AppRobot.nextIntent(m);
        assertEquals(DeviceMediaActivity.class.getName(), album.getComponent().getClassName());
        assertNotNull(AppRobot.start(DeviceMediaActivity.class, album));

        // the server offers cloud storage for the camera
        View cloudBtn = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_cloud);
        assertEquals(View.VISIBLE, cloudBtn.getVisibility());
        choose(m, R.id.popup_cloud);
        Intent cloud = AppRobot.nextIntent(m);
        assertEquals(CloudWebActivity.class.getName(), cloud.getComponent().getClassName());
        assertNotNull(AppRobot.start(CloudWebActivity.class, cloud));
    }
}
