/*
 * Tests adding a device by serial number, whether typed, pasted into the SnEditText field, or read
 * from a scanned QR code that may hold a share code. Each route ends either with the device on the
 * account in Cloud or with a toast, and the tests check both the visible field and the account.
 * scanned replays the scan round trip by catching the intent to the scan screen and answering it.
 * code builds share codes with a chosen creation time, so the age limit can be tested on both
 * sides.
 */
package com.sydevia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import com.basic.G;
import com.dtr.zxing.activity.CaptureActivity;
import com.lib.FunSDK;
import com.lib.sim.Cloud;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.widget.SnEditText;
import com.xm.csee.AddRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnAddDevActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        // the first-use guide over the home list is another screen's business
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).isFirstTimeUseXWorld();
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp") // a tall phone: every row of the home list in sight
    public void addBySerialShowsDeviceOnHomeList() {
        Activity sn = AddRobot.openAddWay(AppRobot.loginDemo(), R.id.add_by_sn);
        ((EditText) sn.findViewById(R.id.edit_serial)).setText("1a2b3c4d5e6f0005");
        // A full 16-character serial is accepted; after idling, the toast, the account and then
        // the home list all show the device.
        sn.findViewById(R.id.add_device).performClick();
        AppRobot.idle(2);
        assertEquals("Device added", ShadowToast.getTextOfLatestToast());
        assertNotNull(Cloud.account("demo").device("1a2b3c4d5e6f0005"));
        Activity home = AppRobot.next(sn);
        AppRobot.idle(2);
        assertTrue(home instanceof MainActivity);
        // The serial is searched in all text under the root view, so any row showing it counts.
        assertTrue(AddRobot.texts(home.findViewById(R.id.device_title).getRootView()).contains("1a2b3c4d5e6f0005"));
    }

    @Test
    public void addByScannedShareCode() {
        // demo shares its password-protected fish-eye camera; guest scans the code
        String code = FunSDK.EncDevInfo("1a2b3c4d5e6f0004", "admin", "1234", 17);
        SnAddDevActivity sn = (SnAddDevActivity) AddRobot.openAddWay(AppRobot.login("guest", "guest1234"), R.id.add_by_sn);
        // Scanning a share code opens a dialog that shows the serial, with the name field
        // prefilled with it.
        scanned(sn, code);
        assertTrue(AddRobot.dialogTexts().contains("1a2b3c4d5e6f0004"));
        EditText name = (EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.device_name);
        assertEquals("1a2b3c4d5e6f0004", name.getText().toString());
        name.setText("Shared Hall");
        // After OK, the add button still has to be clicked before the device is added.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        sn.findViewById(R.id.add_device).performClick();
        AppRobot.idle(2);
        assertEquals("Shared Hall", G.ToString(Cloud.account("guest").device("1a2b3c4d5e6f0004").st_1_Devname));
        // The password from the code is stored locally under the serial.
        assertEquals("1234", FunSDK.DevGetLocalPwd("1a2b3c4d5e6f0004"));
    }

    @Test
    public void malformedSerialOrCodeIsRefused() {
        SnAddDevActivity sn = (SnAddDevActivity) AddRobot.openAddWay(AppRobot.loginDemo(), R.id.add_by_sn);
        // Too short, holding a non-hex character, and empty: each is refused with the same toast,
        // and the typed text is the failure message.
        for (String typed : new String[]{"1a2b3c4d5e6f", "1a2b3c4d5e6f000!", ""}) {
            ((EditText) sn.findViewById(R.id.edit_serial)).setText(typed);
            sn.findViewById(R.id.add_device).performClick();
            assertEquals(typed, "Invalid serial number", ShadowToast.getTextOfLatestToast());
        }
        // Text that is not a share code is refused like a bad serial.
        scanned(sn, "not a share code");
        assertEquals("Invalid serial number", ShadowToast.getTextOfLatestToast());
        AppRobot.idle(2);
        // The demo account still holds 4 devices, so none of the refused entries was added.
        assertEquals(4, Cloud.account("demo").devices.size());
    }

    @Test
    public void oldShareCodeIsRefusedScannedOrPasted() {
        SnAddDevActivity sn = (SnAddDevActivity) AddRobot.openAddWay(AppRobot.login("guest", "guest1234"), R.id.add_by_sn);
        // In seconds, the unit that code puts in the share code's time field.
        long now = System.currentTimeMillis() / 1000;
        // scanned: 31 minutes old is refused, 29 minutes old is taken
        scanned(sn, code("1a2b3c4d5e6f0004", now - 31 * 60));
        assertEquals("This code has expired", ShadowToast.getTextOfLatestToast());
        // A refused code leaves the serial field empty.
        assertEquals("", ((EditText) sn.findViewById(R.id.edit_serial)).getText().toString());
        // 29 minutes old is accepted, so the limit lies between 29 and 31 minutes.
        scanned(sn, code("1a2b3c4d5e6f0004", now - 29 * 60));
        assertEquals("1a2b3c4d5e6f0004", ((EditText) sn.findViewById(R.id.edit_serial)).getText().toString());
        // pasted: an old code empties the field and says so once
        ClipboardManager clip = (ClipboardManager) sn.getSystemService(Context.CLIPBOARD_SERVICE);
        // 40 minutes old, past that limit.
        clip.setPrimaryClip(ClipData.newPlainText("code", code("1a2b3c4d5e6f0004", now - 40 * 60)));
        SnEditText field = (SnEditText) sn.findViewById(R.id.edit_serial);
        // Calls the paste menu action directly, as a paste from the text menu would.
        field.onTextContextMenuItem(android.R.id.paste);
        assertEquals("", field.getText().toString());
        assertEquals("This code has expired", ShadowToast.getTextOfLatestToast());
        // what is typed next is checked again
        field.setText("1a2b3c");
        // Text typed after the expired paste gets the normal serial check, not the age check.
        sn.findViewById(R.id.add_device).performClick();
        assertEquals("Invalid serial number", ShadowToast.getTextOfLatestToast());
        // a fresh code is replaced by its serial number
        clip.setPrimaryClip(ClipData.newPlainText("code", code("1a2b3c4d5e6f0004", now - 60)));
        field.onTextContextMenuItem(android.R.id.paste);
        // One minute old: the pasted code is replaced in the field by the serial it holds.
        assertEquals("1a2b3c4d5e6f0004", field.getText().toString());
    }

    @Test
    public void pastedPlainSerialIsShownAndAdded() {
        SnAddDevActivity sn = (SnAddDevActivity) AddRobot.openAddWay(AppRobot.loginDemo(), R.id.add_by_sn);
        ((ClipboardManager) sn.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("sn", "1a2b3c4d5e6f0005"));
        SnEditText field = (SnEditText) sn.findViewById(R.id.edit_serial);
        field.onTextContextMenuItem(android.R.id.paste);
        // A plain serial is pasted as it is, unlike a share code, which is replaced.
        assertEquals("1a2b3c4d5e6f0005", field.getText().toString());
        sn.findViewById(R.id.add_device).performClick();
        AppRobot.idle(2);
        assertNotNull(Cloud.account("demo").device("1a2b3c4d5e6f0005"));
    }

    /** The scan button opens the scan screen, which answers with the text of the QR code. */
    private static void scanned(SnAddDevActivity sn, String text) {
        // Camera permission is granted first, so the scan button goes straight to the scan screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        sn.findViewById(R.id.scan_btn).performClick();
        AppRobot.idle(1);
        Intent scan = AppRobot.nextIntent(sn);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Delivers the QR text under the extra key result with RESULT_OK, as if the scan screen
        // had finished with it.
        shadowOf(sn).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", text));
    }

    /** A share code made at the given time (the stand-in SDK's "sn,user,pwd,type,time" packing). */
    private static String code(String sn, long time) {
        String text = sn + ",admin,1234,17," + time;
        // URL-safe Base64 with no line breaks; for example, a time of now minus 31*60 gives a code
        // that is 31 minutes old.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
