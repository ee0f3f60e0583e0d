package com.mobile.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.view.View;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.sydevia.activity.HomePageActivity;
import com.sydevia.manager.PwdErrorManager;
import com.ui.controls.dialog.PasswordErrorDlg;
import com.xm.csee.AppRobot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Error display: mapped texts, the SDK's texts, the device-password prompt. */
@RunWith(RobolectricTestRunner.class)
public class ErrorManagerTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        AppRobot.start(HomePageActivity.class);
    }

    private static String box() {
        String text = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                text = shadowOf((AlertDialog) d).getMessage().toString();
            }
        }
        return text;
    }

    @Test
    public void aMappedPairShowsItsOwnText() {
        assertEquals(0, ErrorManager.Instance().ShowError(5004, -99992, "", false));
        assertEquals("This device has already been added\n(-99992 5004)", box());
    }

    @Test
    public void otherCodesShowTheSdkTextAndSilentOnesNothing() {
        assertEquals(-1, ErrorManager.Instance().ShowError(5128, -11406, "", false));
        assertNull(box());
        // -200001 has a text of its own only for the login request 5000.
        assertEquals(-1, ErrorManager.Instance().ShowError(5049, -200001, "", false));
        assertEquals("User does not exist\n(-200001 5049)", box());
        assertEquals(-1, ErrorManager.Instance().ShowError(5128, -1, "", false));
        assertEquals("Unknown error\n(-1 5128)", box());
    }

    /** The button with this text inside the view tree. */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void aWrongDevicePasswordAsksForItAndRepeatsTheRequest() {
        AppRobot.loginDemo();
        DataCenter.Instance().strOptDevID = "1a2b3c4d5e6f0004";
        final int[] repeated = {0};
        ErrorManager.Instance().ShowError(5128, -11301, "", false, new PwdErrorManager.OnRepeatSendMsgListener() {
            @Override
            public void onSendMsg(int msgId) {
                repeated[0] = msgId;
            }
        });
        PasswordErrorDlg prompt = (PasswordErrorDlg) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.setInputText("1234");
        button(prompt.getWindow().getDecorView(), "OK").performClick();

        assertEquals(5128, repeated[0]);
        assertEquals("1234", FunSDK.DevGetLocalPwd("1a2b3c4d5e6f0004"));
    }
}
