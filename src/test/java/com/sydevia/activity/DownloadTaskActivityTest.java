/*
 * Tests downloading card recordings. One test chooses a recording in playback, lets the download
 * service write it into the phone's video folder, and checks that the download list shows it
 * finished and opens it in the local player. The other checks that a file already on the phone is
 * listed as done without starting the service, and is listed only once. The list lives in
 * DataCenter.mDownloadList, which setUp replaces with an empty list so no entries carry over.
 * runService plays the system's part by building the service from the start intent the screen
 * sent.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.data.DownloadInfo;
import com.sydevia.model.PlayBackByFileModel;
import com.sydevia.service.VideoDownLoadService;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download of card recordings and the download list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        DataCenter.Instance().mDownloadList = new ArrayList<>();
    }

    /** The download service runs the start request the screen sent. */
    static void runService() {
        Intent it;
        // Started services are queued in order and others may come first, so entries are skipped
        // until the download service's intent appears. If the queue runs out,
        // getNextStartedService returns null and the loop fails with a NullPointerException.
        do {
            it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!VideoDownLoadService.class.getName().equals(it.getComponent().getClassName()));
        // create() followed by startCommand(0, 1) runs onCreate and one onStartCommand for that
        // intent on the test thread.
        Robolectric.buildService(VideoDownLoadService.class, it).create().startCommand(0, 1);
    }

    @Test
    public void selectedRecordingDownloadsWithProgress() {
        PlayBackActivity a = PlayBackActivityTest.open(PlayBackActivityTest.CAMERA);
        PlayBackActivityTest.pickYesterday(a);
        Gallery files = (Gallery) a.findViewById(R.id.record_file_fg);
        // A long press starts choosing files, a tap picks the 12:00 recording.
        files.getOnItemLongClickListener().onItemLongClick(files, files.getSelectedView(), 2, 2);
        AppRobot.idle(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.playback_bottom_menu).getVisibility());
        // Selecting index 2 first makes getSelectedView return that recording's view, which the
        // tap below passes on.
        files.setSelection(2);
        AppRobot.idle(1);
        files.performItemClick(files.getSelectedView(), 2, 2);
        a.findViewById(R.id.edit_download).performClick();
        AppRobot.idle(1);

        // The download button opens the download list screen, which has asked the service to
        // start.
        Activity list = AppRobot.next(a);
        assertTrue(list instanceof DownloadTaskActivity);
        runService();
        AppRobot.idle(2);
        DownloadInfo info = DataCenter.Instance().mDownloadList.get(0);
        // State 3 is also the state the second test expects for a file already on the phone.
        assertEquals(3, info.getDownloadState());
        assertEquals(100, info.getProgress());
        assertTrue(new File(info.getFileName()).length() > 0);
        assertTrue(info.getFileName().startsWith(MyApplication.PATH_VIDEO));
        // The first download's row is child 1 of layoutRoot, and its views carry tags ending in
        // its list index 0.
        View row = ((android.view.ViewGroup) list.findViewById(R.id.layoutRoot)).getChildAt(1);
        assertEquals(100, ((ProgressBar) row.findViewWithTag("pbDownload_0")).getProgress());
        assertTrue(PlayBackActivityTest.texts(row).contains("Play"));
        // The finished file plays on the phone.
        row.findViewWithTag("btnDownload_0").performClick();
        Intent play = AppRobot.nextIntent(list);
        assertEquals(LocalVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the downloaded path as the first entry of its filePaths array.
        assertEquals(info.getFileName(), play.getStringArrayExtra("filePaths")[0]);
    }

    @Test
    public void fileAlreadyDownloadedIsListedDoneWithoutDownloading() throws Exception {
        PlayBackActivity a = PlayBackActivityTest.open(PlayBackActivityTest.CAMERA);
        PlayBackActivityTest.pickYesterday(a);
        // The file fragment's model holds the day's recordings in mList, and popDownloadData is
        // called on it directly, skipping the selection steps of the first test.
        PlayBackByFileModel model = ((com.sydevia.fragment.PlayBackByFileFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.record_by_file_fragment)).getmModel();
        H264_DVR_FILE_DATA file = model.mList.get(0);
        // This first request only reveals the local path for this recording; its service start and
        // list entry are then discarded.
        model.popDownloadData(0, file);
        String path = DataCenter.Instance().mDownloadList.get(0).getFileName();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        DataCenter.Instance().mDownloadList.clear();
        // Writing one byte at that path makes the recording look already downloaded.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(1);
        }

        model.popDownloadData(0, file);
        // No service start was queued, so the existing file was not fetched again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(3, DataCenter.Instance().mDownloadList.get(0).getDownloadState());
        // Asked again, it is not listed twice.
        model.popDownloadData(0, file);
        // The size stays 1, so repeating the request for a listed file adds no second entry.
        assertEquals(1, DataCenter.Instance().mDownloadList.size());
    }
}
