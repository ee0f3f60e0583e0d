package com.sydevia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sim.DeviceHost;
import com.lib.sim.MediaHost;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.widget.MultiWinLayout;
import com.ui.controls.ButtonCheck;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J41-J54: the live view, opened from the device list the way DeviceFragment.openChannel does. */
@RunWith(RobolectricTestRunner.class)
public class MonitorActivityTest {
    private static final String CAM = "1a2b3c4d5e6f0001";
    private static final String BELL = "1a2b3c4d5e6f0002";
    private static final String FISH = "1a2b3c4d5e6f0004";

    @Before
    public void setUp() {
        AppRobot.reset();
        // a returning user: the device list's first-use guide is not shown again
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).isFirstTimeUseXWorld();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Logs in and opens the device as a tap in the list does: the online cameras after it fill the other windows. */
    private static MonitorActivity open(String devId) {
        AppRobot.loginDemo();
        return AppRobot.start(MonitorActivity.class, channelIntent(devId));
    }

    private static Intent channelIntent(String devId) {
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
            } else if (n > 0 && n < 4 && d.isOnline && !com.xm.device.idr.define.Define.isIDR(d.st_7_nType)) {
                devIds[n] = d.getSN();
                devTypes[n++] = d.st_7_nType;
            }
        }
        DataCenter.Instance().mDevType = info.st_7_nType;
        DataCenter.Instance().strOptDevID = devId;
        DataCenter.Instance().setCurrentSDBDeviceInfo(info);
        Intent it = AppRobot.intent(MonitorActivity.class).putExtra("devIds", devIds).putExtra("devTypes", devTypes);
        if (com.xm.device.idr.define.Define.isIDR(devTypes[0])) {
            it.putExtra("reviewHandles", new int[]{0, 0, 0, 0});
        }
        return it;
    }

    private static MediaHost.Player live(String devId) {
        for (MediaHost.Player p : MediaHost.players()) {
            if (p.kind.equals("real") && p.source.equals(devId) && p.playing) {
                return p;
            }
        }
        return null;
    }

    private static MediaHost.Player talk(String devId) {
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
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Picks an entry of the split spinner as a finger does. */
    private static void chooseSplit(MonitorActivity m, int position) {
        Spinner split = m.findViewById(R.id.monitor_split);
        touch(split, MotionEvent.ACTION_DOWN, 5, 5);
        split.setSelection(position);
        AppRobot.idle(2);
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void deviceOpensPlayingInOneWindowAndSplitsIntoFour() {
        MonitorActivity m = open(CAM);
        AppRobot.idle(2);

        assertNotNull(live(CAM));
        assertEquals(0, live(CAM).stream);
        assertTrue((m.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        MultiWinLayout wnds = m.findViewById(R.id.mywndviews);
        assertTrue(wnds.isSingleWnd());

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
        assertEquals(1, live(CAM).stream);
        assertEquals(0, ((ButtonCheck) m.findViewById(R.id.monitor_type)).getBtnValue());
        click(m, R.id.monitor_type);
        assertEquals(0, live(CAM).stream);
    }

    @Test
    public void soundButtonTurnsTheDeviceSoundOnAndOff() {
        MonitorActivity m = open(CAM);
        AppRobot.idle(1);
        assertEquals(0, live(CAM).volume);
        click(m, R.id.monitor_voice);
        assertEquals(100, live(CAM).volume);
        click(m, R.id.monitor_voice);
        assertEquals(0, live(CAM).volume);
    }

    @Test
    public void holdingTalkOpensTheIntercomUntilReleased() {
        MonitorActivity m = open(CAM);
        View talkFace = m.findViewById(R.id.monitor_talk).findViewById(R.id.iv_ripple_bg);
        touch(talkFace, MotionEvent.ACTION_DOWN, 10, 10);
        AppRobot.idle(1);
        assertTrue(talk(CAM).playing);
        assertEquals("Talk started", lastToast());
        assertEquals(0, live(CAM).volume);

        touch(talkFace, MotionEvent.ACTION_UP, 10, 10);
        AppRobot.idle(1);
        assertEquals(null, talk(CAM));
    }

    @Test
    public void soundCannotChangeWhileTalking() {
        MonitorActivity m = open(CAM);
        View talkFace = m.findViewById(R.id.monitor_talk).findViewById(R.id.iv_ripple_bg);
        touch(talkFace, MotionEvent.ACTION_DOWN, 10, 10);
        AppRobot.idle(1);
        click(m, R.id.monitor_voice);
        assertEquals("This operation is not supported", lastToast());
        assertEquals(0, live(CAM).volume);
        touch(talkFace, MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void snapshotAndRecordingAreSavedInTheAlbum() throws Exception {
        MonitorActivity m = open(CAM);
        click(m, R.id.monitor_snapshot);
        File[] photos = new File(MyApplication.PATH_PHOTO).listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg") && photos[0].length() > 0);
        TextView notice = m.findViewById(R.id.show_notice_message);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Snapshot saved. Tap to share.", notice.getText().toString());
        notice.performClick();
        Intent share = AppRobot.nextIntent(m);
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(m, R.id.monitor_montage);
        assertNotNull(live(CAM).recordFile);
        Thread.sleep(4300);
        click(m, R.id.monitor_montage);
        assertEquals(null, live(CAM).recordFile);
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
        assertEquals("The recording is too short", lastToast());
        assertNotNull(live(CAM).recordFile);
    }
}
