/*
 * Drives the older list-based album fragment inside a logged-in demo MainActivity. It borrows the
 * newer album test's liveView helper to save one picture and one recording, then adds
 * MediaFragment under the album tab's tag so the tab click shows it instead of the newer album.
 * Folder reads run off the main thread, so each list check is preceded by waitForScan, which polls
 * the wait dialog. One test runs in sequence through the picture list, long-press edit mode, back
 * handling, the video page and the player start, because later steps reuse the same album view.
 */
package com.sydevia.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Older album: MainActivity hosts it when it is the fragment under the album tab's tag. */
@RunWith(RobolectricTestRunner.class)
public class MediaFragmentTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        // Stores the first_time_use_xworld flag as false before login, so the device list's
        // first-use guide does not come up over the home screen.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("first_time_use_xworld", false);
    }

    /** A folder is read on a background thread while the wait dialog shows. */
    private static void waitForScan(MainActivity main) throws InterruptedException {
        AppRobot.idle(0);
        // Polls at most 100 times at 50 ms, so about five seconds. If the dialog is still up after
        // that the loop just ends and the assertions that follow decide.
        for (int i = 0; i < 100 && LoadingDialog.getInstance(main).isShowing(); i++) {
            Thread.sleep(50);
            AppRobot.idle(0);
        }
        // One more idle pass after the dialog closes lets results posted by the scan reach the
        // list adapters.
        AppRobot.idle(1);
    }

    @Test
    public void listsBothFoldersAndLeavesEditModeOnBack() throws Exception {
        MainActivity main = AppRobot.loginDemo();
        // A recording length of 0 skips the real-time wait in the helper, so the test stays fast.
        com.sydevia.fragment.mediafragment.MediaFragmentTest.liveView(
                new String[]{"20240102090000.jpg"}, new String[]{"20240102090100.mp4"}, 0);
        // commitNow adds the fragment synchronously, so it already sits under the tab tag when the
        // tab is clicked on the next line.
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.content, new MediaFragment(), "tab" + MainActivity.TAB_MEDIA).commitNow();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainActivity.TAB_MEDIA).performClick();
        waitForScan(main);
        View album = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_MEDIA).getView();

        ListView pictures = album.findViewById(R.id.lvPicture);
        assertEquals(1, pictures.getAdapter().getCount());
        // A long press on the first row's image enters edit mode, and the bottom edit bar becomes
        // visible.
        pictures.getChildAt(0).findViewById(R.id.imageView1).performLongClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.media_edit_bottom).getVisibility());
        // Back while editing only leaves edit mode: the bar goes back to GONE and the activity is
        // not finishing.
        main.onBackPressed();
        assertEquals(View.GONE, album.findViewById(R.id.media_edit_bottom).getVisibility());
        assertFalse(main.isFinishing());

        ((ViewGroup) album.findViewById(R.id.xTabBar1)).getChildAt(1).performClick();
        // Switching to the second tab of xTabBar1 scans the video folder, so the test waits again
        // before reading lvRecord.
        waitForScan(main);
        ListView videos = album.findViewById(R.id.lvRecord);
        assertEquals(1, videos.getAdapter().getCount());
        videos.getChildAt(0).findViewById(R.id.imageView1).performClick();
        // Tapping a video starts a player whose filePaths extra starts with the full path of the
        // recording in PATH_VIDEO.
        assertEquals(new File(MyApplication.PATH_VIDEO, "20240102090100.mp4").getPath(),
                shadowOf(main).getNextStartedActivity().getStringArrayExtra("filePaths")[0]);
    }
}
