/*
 * Tests playing a recording from the album. The screen gets the file path in the filePaths extra,
 * opens a local player on it and starts playing, sizes the seek bar from the player's range,
 * toggles pause from the play button with a toast, and seeks when a drag ends. The player is read
 * back from MediaHost, which records its kind, source, range, position and flags.
 */
package com.sydevia.activity;

import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sim.MediaHost;
import com.mobile.main.MyApplication;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.sydevia.fragment.mediafragment.MediaFragmentTest.liveView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A recording of the album plays in LocalVideoActivity (stand-in player). */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void playsPausesAndSeeksTheRecording() throws Exception {
        // Creates the album with no pictures and one video, whose name the path below uses.
        liveView(new String[0], new String[]{"20240102090100.mp4"}, 5);
        String path = MyApplication.PATH_VIDEO + "/20240102090100.mp4";
        // the album's intent for a video
        LocalVideoActivity video = AppRobot.start(LocalVideoActivity.class,
                AppRobot.intent(LocalVideoActivity.class).putExtra("filePaths", new String[]{path}));
        AppRobot.idle(1);

        MediaHost.Player player = MediaHost.players().iterator().next();
        assertEquals("local", player.kind);
        assertEquals(path, player.source);
        assertTrue(player.playing);
        SeekBar bar = video.findViewById(R.id.bottom_seekbar);
        // The bar's maximum is the player's range less one, e.g. a start of 0 and an end of 10
        // give 9.
        assertEquals(player.end - player.start - 1, bar.getMax());
        // The left label shows one second played.
        assertEquals("00:00:01", ((TextView) video.findViewById(R.id.seekbar_left_tv)).getText().toString());

        video.findViewById(com.ui.libs.R.id.play_iv).performClick();
        AppRobot.idle(1);
        assertTrue(player.paused);
        assertEquals(FunSDK.TS("Play_Pause"), ShadowToast.getTextOfLatestToast());
        video.findViewById(com.ui.libs.R.id.play_iv).performClick();
        AppRobot.idle(1);
        assertFalse(player.paused);

        // the user drags the bar to 3 s and lets go
        video.onProgressChanged(bar, 3, true);
        bar.setProgress(3);
        video.onStopTrackingTouch(bar);
        AppRobot.idle(0);
        // The seek target is the player's start plus the bar's 3 seconds.
        assertEquals(player.start + 3, player.position);
    }
}
