/*
 * Tests the file picker on a folder holding a single .bin file. The picker is started with the
 * folder in cur_path and the accepted ending in file_suffix. Its OK button stays disabled until a
 * row is tapped, and confirming returns RESULT_OK with the file's full path.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picker as a screen of its own: nothing in the app starts it; started with the extras it
 * reads, it returns the picked file as "save_path" (request 4 of DevAboutSettingActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void returnsThePickedBinFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "firmware");
        dir.mkdirs();
        File bin = new File(dir, "V1.00.R03.bin");
        // createNewFile must return true, so the test fails if the file already exists.
        assertTrue(bin.createNewFile());
        FileManagerActivity picker = AppRobot.start(FileManagerActivity.class, AppRobot.intent(FileManagerActivity.class)
                .putExtra("cur_path", dir.getPath()).putExtra("file_suffix", ".bin"));
        ListView list = picker.getListView();
        // Nothing is chosen yet, so OK is disabled.
        assertFalse(picker.findViewById(R.id.xm_ui_lib_ok).isEnabled());
        // The row shows only the file's name, not its path.
        assertEquals("V1.00.R03.bin", ((TextView) list.getChildAt(0).findViewById(R.id.filename)).getText().toString());

        // Clicking position 0 chooses the .bin file, which enables OK.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(picker.findViewById(R.id.xm_ui_lib_ok).isEnabled());
        picker.findViewById(R.id.xm_ui_lib_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries bin.getPath(), the folder joined with the file name.
        assertEquals(bin.getPath(), shadowOf(picker).getResultIntent().getStringExtra("save_path"));
    }
}
