package com.sydevia.activity;

import android.view.View;
import android.widget.TextView;

import com.lib.sim.Cloud;
import com.sydevia.MainActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An account without phone or e-mail links one with a code. */
@RunWith(RobolectricTestRunner.class)
public class BindngPhoneActivityTest {

    private BindngPhoneActivity bindPhone;

    @Before
    public void setUp() {
        AppRobot.reset();
        Cloud.account("guest").email = null;
        MainActivity main = AppRobot.login("guest", "guest1234");
        ((android.view.ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainActivity.TAB_ME).performClick();
        AppRobot.idle(2);
        View row = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_ME).getView().findViewById(R.id.binding_mobile);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        bindPhone = (BindngPhoneActivity) AppRobot.next(main);
    }

    private String tap(int id) {
        bindPhone.findViewById(id).performClick();
        AppRobot.idle(1);
        return ShadowToast.getTextOfLatestToast();
    }

    private void type(int id, String text) {
        ((TextView) bindPhone.findViewById(id)).setText(text);
    }

    @Test
    public void bindAnEmailAddress() {
        type(R.id.binding_mobile, "guest@example.net");
        tap(R.id.binding_get_captcha_btn);
        assertTrue(!bindPhone.findViewById(R.id.binding_get_captcha_btn).isEnabled());
        type(R.id.binding_captcha_input, Cloud.lastCode("guest@example.net"));
        assertEquals("Linked", tap(R.id.binding_ok_btn));
        assertTrue(bindPhone.isFinishing());
        assertEquals("guest@example.net", Cloud.account("guest").email);
    }

    @Test
    public void bindAPhoneNumber() {
        type(R.id.binding_mobile, "139 0000 0011");
        tap(R.id.binding_get_captcha_btn);
        type(R.id.binding_captcha_input, Cloud.lastCode("13900000011"));
        tap(R.id.binding_ok_btn);
        assertEquals("13900000011", Cloud.account("guest").phone);
    }

    @Test
    public void numberAndCodeChecks() {
        type(R.id.binding_mobile, "guest@");
        assertEquals("Enter a valid phone number", tap(R.id.binding_get_captcha_btn));
        type(R.id.binding_mobile, "13900000011");
        assertEquals("Please enter the verification code", tap(R.id.binding_ok_btn));

        tap(R.id.binding_get_captcha_btn);
        type(R.id.binding_captcha_input, "000000".equals(Cloud.lastCode("13900000011")) ? "111111" : "000000");
        tap(R.id.binding_ok_btn);
        assertEquals("This code has expired\n(-210104 5051)", BindOtherAccountTest.errorBox());
        assertNull(Cloud.account("guest").phone);

        // demo's phone number is taken.
        type(R.id.binding_mobile, "13800000001");
        tap(R.id.binding_get_captcha_btn);
        assertEquals("This phone number or e-mail address already belongs to an account\n(-210004 5050)", BindOtherAccountTest.errorBox());
        assertNull(Cloud.lastCode("13800000001"));
    }
}
