/*
 * Tests the newer album tab, a view pager whose pages are RecyclerViews for pictures and videos.
 * liveView() fills the photo and video folders through a FunSDK real-play session, and the older
 * album test reuses it. openAlbum() selects the tab and polls until the background scan has listed
 * items. page() then clicks the indicator and returns that page's list. The tests cover grouping
 * by day and opening files, deleting checked files in edit mode, and the rules share applies to
 * the selection and to the number of videos.
 */
package com.sydevia.fragment.mediafragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.activity.LocalVideoActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album tab of the home screen (pictures and videos the live view saved). */
@RunWith(RobolectricTestRunner.class)
public class MediaFragmentTest {
    /**
     * Serial of the demo camera the real-play session opens. The same serial is among the demo
     * account's devices in the push tests.
     */
    private static final String CAMERA = "1a2b3c4d5e6f0001";
    private MainActivity main;

    @Before
    public void setUp() {
        AppRobot.reset();
        // The user has seen the device list's first-use guide.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("first_time_use_xworld", false);
        main = AppRobot.loginDemo();
    }

    /**
     * What the live view does: snapshots into the photo folder, recordings into the video folder
     * (each as long as the given real seconds; at least 1 s).
     */
    public static void liveView(String[] snapshots, String[] recordings, int seconds) throws InterruptedException {
        // Opens real play on channel 0 of the camera, under a user registered with null. The
        // returned handle drives every snap and record call and is closed once by MediaStop.
        int player = FunSDK.MediaRealPlay(FunSDK.RegUser(null), CAMERA, 0, 0, null, 0);
        AppRobot.idle(1);
        for (String name : snapshots) {
            // Each snapshot is written directly under PATH_PHOTO with the given file name.
            FunSDK.MediaSnapImage(player, MyApplication.PATH_PHOTO + "/" + name, 0);
        }
        for (String name : recordings) {
            FunSDK.MediaStartRecord(player, MyApplication.PATH_VIDEO + "/" + name, 0);
            // Sleeps in real time and then idles for the same count, so the recorder runs that
            // long before it stops. A value of 0 skips the wait.
            Thread.sleep(seconds * 1000L);
            AppRobot.idle(seconds);
            FunSDK.MediaStopRecord(player, 0);
        }
        FunSDK.MediaStop(player);
        AppRobot.idle(1);
    }

    private View album;

    private RecyclerView page(int index) {
        ((ViewGroup) album.findViewById(R.id.indicator_view)).getChildAt(index).performClick();
        AppRobot.idle(1);
        // The pager's children are taken as its pages in index order: 0 is pictures and 1 is
        // videos.
        return (RecyclerView) ((ViewGroup) album.findViewById(R.id.media_view_pager)).getChildAt(index);
    }

    private void openAlbum() throws InterruptedException {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainActivity.TAB_MEDIA).performClick();
        // the folders are read on a background thread: wait until the files the test made are listed
        for (int i = 0; i < 400 && listed() == 0; i++) {
            Thread.sleep(50);
            AppRobot.idle(0);
        }
        AppRobot.idle(1);
        album = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_MEDIA).getView();
    }

    /** Items on the album's two pages (pictures and videos, day headers included). */
    private int listed() {
        // Every lookup is null-guarded, so listed() returns 0 until the tab fragment, its view and
        // the pager all exist. It can therefore be polled right after the tab click. A page whose
        // adapter is not set yet adds 0.
        android.support.v4.app.Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_MEDIA);
        View view = tab == null ? null : tab.getView();
        ViewGroup pager = view == null ? null : (ViewGroup) view.findViewById(R.id.media_view_pager);
        int items = 0;
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            RecyclerView.Adapter adapter = ((RecyclerView) pager.getChildAt(i)).getAdapter();
            items += adapter == null ? 0 : adapter.getItemCount();
        }
        return items;
    }

    private void click(int id) {
        album.findViewById(id).performClick();
        AppRobot.idle(1);
    }

    @Test
    public void listsPicturesAndVideosByDayAndOpensThem() throws Exception {
        liveView(new String[]{"20240101090000.jpg", "20240102090000.jpg"}, new String[]{"20240102090100.mp4"}, 0);
        File older = new File(MyApplication.PATH_PHOTO, "20240101090000.jpg");
        // Backdates one picture by two days (2 × 24 × 3600 × 1000 = 172,800,000 ms), so the two
        // pictures fall on different days.
        assertTrue(older.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        openAlbum();

        RecyclerView pictures = page(0);
        // The count of 4 is two day headers and two pictures, in the order header, picture,
        // header, picture. Children 0 and 2 are therefore TextViews.
        assertEquals(4, pictures.getAdapter().getItemCount());
        // newest day first: its header, its picture, then the older day
        assertTrue(pictures.getChildAt(0) instanceof TextView);
        assertTrue(pictures.getChildAt(2) instanceof TextView);
        pictures.getChildAt(1).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());

        RecyclerView videos = page(1);
        // The count of 2 is one day header and one recording. Its row at index 1 shows the play
        // overlay, and tapping it opens LocalVideoActivity with the file's path.
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, videos.getChildAt(1).findViewById(R.id.imageViewPlay).getVisibility());
        videos.getChildAt(1).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalVideoActivity.class.getName(), play.getComponent().getClassName());
        assertArrayEquals(new String[]{MyApplication.PATH_VIDEO + "/20240102090100.mp4"}, play.getStringArrayExtra("filePaths"));
    }

    @Test
    public void deleteRemovesTheCheckedFiles() throws Exception {
        liveView(new String[]{"20240102090000.jpg"}, new String[0], 0);
        openAlbum();
        RecyclerView pictures = page(0);
        // A long press on the picture row enters edit mode with that item checked. The main tab
        // bar hides while the edit bar shows.
        pictures.getChildAt(1).performLongClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_bar).getVisibility());
        assertEquals(View.VISIBLE, album.findViewById(R.id.media_edit_bottom).getVisibility());

        click(R.id.edit_delete);
        assertFalse(new File(MyApplication.PATH_PHOTO, "20240102090000.jpg").exists());
        // Deleting the only picture removes its day header too, so the adapter is empty and the
        // tab bar returns.
        assertEquals(0, pictures.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_bar).getVisibility());
    }

    @Test
    public void shareNeedsASelectionAndTakesOneVideoAtATime() throws Exception {
        liveView(new String[0], new String[]{"20240102090100.mp4", "20240102090200.mp4"}, 0);
        openAlbum();
        RecyclerView videos = page(1);

        ((ViewGroup) ((ViewGroup) album.findViewById(R.id.media_title)).getChildAt(2)).getChildAt(2).performClick();
        // Share at this point shows the share_tip toast and starts nothing.
        click(R.id.edit_share);
        assertEquals(FunSDK.TS("share_tip"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        videos.getChildAt(1).performLongClick();
        click(R.id.edit_select);
        click(R.id.edit_share);
        // With the selection that edit_select leaves, share answers with share_video_tip and again
        // starts nothing.
        assertEquals(FunSDK.TS("share_video_tip"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        videos.getChildAt(2).performLongClick();
        click(R.id.edit_share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
    }
}
