/*
 * Tests the album of pictures stored on the camera's card. It covers listing a chosen day and
 * saving one picture to the phone, showing the empty album after the card is formatted, and
 * releasing the adapter's SDK registration when the screen is destroyed. Each test goes through
 * open(), which logs in the demo account, selects the camera in DataCenter and starts the album.
 * setUp resets the shared simulator state before each test.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lib.sim.DeviceHost;
import com.lib.sim.Sim;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The pictures on the device's card. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMediaActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    /** Opens the album as the live view's popup does for the camera in its selected window. */
    static DeviceMediaActivity open() {
        AppRobot.loginDemo();
        DataCenter.Instance().strOptDevID = PlayBackActivityTest.CAMERA;
        DeviceMediaActivity a = AppRobot.start(DeviceMediaActivity.class);
        // Waits for the first card query's reply so the list is filled before the caller inspects
        // it.
        AppRobot.idle(2);
        return a;
    }

    @Test
    public void pickedDayListsItsPicturesToViewAndSave() {
        DeviceMediaActivity a = open();
        ((XTitleBar) a.findViewById(R.id.device_media_title)).getRightBtn().performClick();
        // Picks the day before today, which the assertions below expect to hold exactly two
        // pictures.
        PlayBackActivityTest.pickDay(-1);
        ListView list = (ListView) a.findViewById(R.id.devPicture);
        assertEquals(2, list.getAdapter().getCount());
        String shown = PlayBackActivityTest.texts(list);
        // The later time must appear first, so the list is ordered newest first.
        assertTrue(shown, shown.indexOf("18:45:10") < shown.indexOf("09:30:05"));

        // Position 1 and id 1 select the second row, which is the 09:30:05 picture given the order
        // checked above.
        list.performItemClick(null, 1, 1);
        Activity view = AppRobot.next(a);
        AppRobot.idle(2);
        assertEquals(View.GONE, view.findViewById(R.id.pb_qrcode).getVisibility());
        view.findViewById(R.id.save_btn).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Exactly one entry in the phone's photo folder, ending in .jpg, shows that Save wrote a
        // single picture file.
        String[] saved = new File(MyApplication.PATH_PHOTO).list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith(".jpg"));
    }

    @Test
    public void cardWithoutPicturesShowsTheEmptyAlbum() {
        // Setting formattedAt to the current time makes the simulated card look freshly formatted,
        // so no pictures are listed.
        DeviceHost.device(PlayBackActivityTest.CAMERA).formattedAt = System.currentTimeMillis();
        DeviceMediaActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.dev_album_empty).getVisibility());
        assertEquals(0, ((ListView) a.findViewById(R.id.devPicture)).getAdapter().getCount());
    }

    @Test
    public void closingTheAlbumReleasesItsListFromTheSdk() {
        DeviceMediaActivity a = open();
        ListAdapter adapter = ((ListView) a.findViewById(R.id.devPicture)).getAdapter();
        // The adapter's private userId field is read by reflection; it is the handle under which
        // the adapter is registered with the simulated SDK.
        int handle = ReflectionHelpers.getField(adapter, "userId");
        assertTrue(Sim.isRegistered(handle));
        // onDestroy is called directly so that only the cleanup run by destroy is tested.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        assertFalse(Sim.isRegistered(handle));
    }
}
