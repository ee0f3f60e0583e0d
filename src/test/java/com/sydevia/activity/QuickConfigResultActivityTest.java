/*
 * Walks the quick-configuration path for adding a new camera with AddRobot, then checks the
 * simulated device and cloud. The first test expects the camera to join the home network, be bound
 * to the demo account, and SetDevPsdActivity to open next. The second lets the search time out,
 * then shows the QR code and decodes the rendered bitmap with zxing to check the router details it
 * carries. After the user confirms, the same join and binding follow. Native graphics mode gives
 * the QR bitmap real pixels to decode.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.sim.Cloud;
import com.lib.sim.Device;
import com.lib.sim.DeviceHost;
import com.xm.csee.AddRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.xm.csee.AddRobot.NEW_CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickConfigResultActivityTest {

    @Before
    public void setUp() {
        AddRobot.atHome(false);
    }

    @Test
    public void quickConfigJoinsAndAddsTheDevice() {
        Activity quick = AddRobot.quickConfig(AppRobot.loginDemo(), "router-pass");
        assertTrue(quick instanceof QuickConfigResultActivity);
        // Gives the simulated camera time to join and register before its state is read.
        AppRobot.idle(2);
        Device cam = DeviceHost.device(NEW_CAM);
        assertTrue(cam.online);
        assertEquals("HomeWiFi", cam.wifiSsid);
        assertNotNull(Cloud.account("demo").device(NEW_CAM));
        // Once the camera is added, the next screen asks for the device password.
        assertEquals(SetDevPsdActivity.class.getName(), AppRobot.nextIntent(quick).getComponent().getClassName());
    }

    @Test
    public void qrCodeAfterTimeOutCarriesTheRouter() throws Exception {
        // the camera is not listening yet: nothing answers for 180 s
        DeviceHost.device(NEW_CAM).waitingForWifi = false;
        Activity quick = AddRobot.quickConfig(AppRobot.loginDemo(), "router-pass");
        // Waits one second past the 180 s named above, so the timeout dialog is already up.
        AppRobot.idle(181);
        assertTrue(AddRobot.dialogTexts().startsWith("Trouble connecting?"));
        assertEquals(View.VISIBLE, quick.findViewById(R.id.retry).getVisibility());
        // Closed so that the QR code dialog opened next is the one ShadowDialog returns as latest.
        ShadowDialog.getLatestDialog().dismiss();
        // the user resets the camera and shows it the QR code
        DeviceHost.device(NEW_CAM).waitingForWifi = true;
        quick.findViewById(R.id.square_code_button).performClick();
        assertEquals(View.VISIBLE, quick.findViewById(R.id.square_code_content).getVisibility());
        String qr = decode(((BitmapDrawable) ((ImageView) quick.findViewById(R.id.square_code)).getDrawable()).getBitmap());
        // The payload carries the SSID and the password typed into quickConfig, each field on its
        // own line ending with a newline.
        assertEquals("S:HomeWiFi\nP:router-pass\nE:1\nM:020000000050\nI:50\n", qr);
        // Showing the code alone does not bring the camera online; the OK tap below does.
        assertFalse(DeviceHost.device(NEW_CAM).online);
        ShadowDialog.getLatestDialog().findViewById(R.id.square_code_ok).performClick();
        AppRobot.idle(2);
        assertEquals("HomeWiFi", DeviceHost.device(NEW_CAM).wifiSsid);
        assertNotNull(Cloud.account("demo").device(NEW_CAM));
        assertEquals(SetDevPsdActivity.class.getName(), AppRobot.nextIntent(quick).getComponent().getClassName());
    }

    /** What zxing reads in a picture of a QR code. */
    public static String decode(Bitmap bmp) throws Exception {
        // One ARGB int per pixel in row-major order, with a stride equal to the width, which is
        // the layout RGBLuminanceSource reads.
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // HybridBinarizer turns luminance into black and white before QRCodeReader decodes it. If
        // no code is found the call throws and the test fails.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
    }
}
