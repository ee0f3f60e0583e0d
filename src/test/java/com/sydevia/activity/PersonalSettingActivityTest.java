/*
 * Drives the settings screen through the taps a user makes, starting from a demo login and the Me
 * tab. It checks that each switch writes its value both to SPUtil and to the decoder, and that
 * reopening the screen shows the saved values. It also checks that clearing the cache removes temp
 * files and per-device keys, and that on a simplified-Chinese locale the face-login switch leads
 * to CameraActivity. The static open helper needs only a MainActivity. Each test starts from
 * AppRobot.reset and ends with the default locale restored.
 */
package com.sydevia.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lib.decoder.DecoderManaer;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.ui.controls.ListSelectItem;
import com.xm.csee.AppRobot;
import com.xm.csee.R;
import com.xm.linke.face.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App preferences: hardware decoding, clear cache, vibration detection, open on alarm, face login switch. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {

    /**
     * Captured when the test instance is created, before any test changes the default locale, so
     * tearDown can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // Each test starts from the state AppRobot.reset sets up, so nothing an earlier test left
        // behind carries over.
        AppRobot.reset();
    }

    @After
    public void tearDown() {
        // faceLoginSwitchOpensFaceRecording switches to Locale.SIMPLIFIED_CHINESE. Without this,
        // the other tests, which expect the face row to be GONE, would depend on run order.
        Locale.setDefault(locale);
    }

    /** Me tab -> Settings, as the user opens it from the home screen. */
    public static PersonalSettingActivity open(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainActivity.TAB_ME).performClick();
        // The fragment is looked up only after this idle, once the tab switch has been processed.
        AppRobot.idle(2);
        // Tab fragments are tagged "tab" plus their tab index, here MainActivity.TAB_ME.
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_ME).getView();
        tab.findViewById(R.id.personal_set).performClick();
        // AppRobot.next returns the activity started from main by that tap, cast to the settings
        // screen.
        return (PersonalSettingActivity) AppRobot.next(main);
    }

    private static ListSelectItem row(PersonalSettingActivity s, int id) {
        // Each settings row is a ListSelectItem, so an id that names another view type fails here
        // with a ClassCastException.
        return (ListSelectItem) s.findViewById(id);
    }

    /** Taps the switch on the right of a row. */
    private static void flip(PersonalSettingActivity s, int id) {
        // The tap goes to the row's icon2 child rather than the row itself, because that child is
        // the switch.
        row(s, id).findViewById(R.id.icon2).performClick();
    }

    @Test
    public void switchesAreSavedAndShownAgain() {
        MainActivity main = AppRobot.loginDemo();
        PersonalSettingActivity settings = open(main);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cancel_account_btn).getVisibility());
        // Face login is offered only on simplified-Chinese phones.
        assertEquals(View.GONE, settings.findViewById(R.id.switch_face_detect).getVisibility());
        // Hardware decoding is off after reset, so the first flip below must turn it on.
        assertFalse(DecoderManaer.IsEnableHDec());

        flip(settings, R.id.personal_open_hard_decoding);
        flip(settings, R.id.personal_gsensor_switch);
        flip(settings, R.id.auto_pop_app_switch);
        assertTrue(DecoderManaer.IsEnableHDec());
        SPUtil sp = SPUtil.getInstance(settings);
        // The defaults passed to getSettingParam are 0, so reading 1 proves each flip wrote its
        // key.
        assertEquals(1, sp.getSettingParam("device_decoding_type", 0));
        assertEquals(1, sp.getSettingParam("gsensor_switch", 0));
        assertEquals(1, sp.getSettingParam("is_auto_pop_app", 0));

        // Finishing and reopening through open builds fresh views, so the rows' right values can
        // only come from storage.
        settings.finish();
        settings = open(main);
        assertEquals(1, row(settings, R.id.personal_open_hard_decoding).getRightValue());
        assertEquals(1, row(settings, R.id.personal_gsensor_switch).getRightValue());
        flip(settings, R.id.personal_open_hard_decoding);
        assertFalse(DecoderManaer.IsEnableHDec());
        // The default here is 1, so reading 0 can only come from the value the second flip stored.
        assertEquals(0, sp.getSettingParam("device_decoding_type", 1));
    }

    @Test
    public void clearCacheDeletesTheCachedFiles() throws Exception {
        MainActivity main = AppRobot.loginDemo();
        // The 2048 zero bytes written below make the cache size show as "2.00KB", since 2048 /
        // 1024 = 2 shown with two decimals.
        File picture = new File(MyApplication.PATH_DEVICE_TEMP, "1a2b3c4d5e6f0001.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[2048]);
        }
        // A per-device key. After the clear it reads back as the default -1, which proves clearing
        // also drops keys of this form.
        SPUtil.getInstance(main).setSettingParam("1a2b3c4d5e6f0001_LedAbility", 1);

        PersonalSettingActivity settings = open(main);
        assertEquals("2.00KB", row(settings, R.id.personal_clear_cache).getRightText());
        settings.findViewById(R.id.personal_clear_cache).performClick();
        // The clear completes asynchronously. The loop polls every 20 ms, idling the main looper
        // so posted work runs, for up to 1000 rounds (about 20 s), until the "Cache cleared" toast
        // appears.
        for (int i = 0; i < 1000 && !"Cache cleared".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(picture.exists());
        assertEquals(-1, SPUtil.getInstance(main).getSettingParam("1a2b3c4d5e6f0001_LedAbility", -1));
        assertEquals("0B", row(settings, R.id.personal_clear_cache).getRightText());
    }

    @Test
    public void faceLoginSwitchOpensFaceRecording() {
        // A simplified-Chinese phone (the build has FACE_DETECT_SWITCH on).
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // Camera permission is granted before the screen opens, since the face switch leads to the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        PersonalSettingActivity settings = open(AppRobot.loginDemo());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.switch_face_detect).getVisibility());
        flip(settings, R.id.switch_face_detect);
        // nextIntent reads the intent started from settings, and only its target class name is
        // checked.
        Intent face = AppRobot.nextIntent(settings);
        assertEquals(CameraActivity.class.getName(), face.getComponent().getClassName());
    }
}
