/*
 * Drives the registration screen through its three ViewFlipper pages (contact, verification code,
 * account) by typing into views and clicking buttons, then checks the finished result and the
 * account Cloud records. Each test resets app state and starts a fresh screen. click returns the
 * text left in the error line, so a test can assert on the message a step produced.
 * registerOnLastPage holds the shared final step and the result every successful path must end in.
 */
package com.sydevia.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lib.sim.Cloud;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Legacy three-page registration. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Screen under test; setUp replaces it for every test, so no page index or typed text carries
     * over.
     */
    private RegisterActivity reg;

    @Before
    public void setUp() {
        AppRobot.reset();
        reg = AppRobot.start(RegisterActivity.class);
    }

    private void type(int id, String text) {
        ((TextView) reg.findViewById(id)).setText(text);
    }

    /**
     * Clicks, lets AppRobot idle one step so posted work runs, then reads tvErrorInfo; the
     * returned text is whatever message shows after the click, and may be empty.
     */
    private String click(int id) {
        reg.findViewById(id).performClick();
        AppRobot.idle(1);
        return ((TextView) reg.findViewById(R.id.tvErrorInfo)).getText().toString();
    }

    /**
     * Index of the shown ViewFlipper child: 0 contact, 1 code, 2 account, as the tests expect.
     */
    private int page() {
        return ((ViewFlipper) reg.findViewById(R.id.viewflipper)).getDisplayedChild();
    }

    /**
     * Fails unless on the account page. The three idle steps after typing let the name check
     * finish before OK is clicked; the screen must then finish with result code 1002 and carry the
     * user name as an extra.
     */
    private void registerOnLastPage(String user) {
        assertEquals(2, page());
        type(R.id.et_reg_username, user);
        type(R.id.register_passwd, "secret123");
        type(R.id.register_passwd2, "secret123");
        AppRobot.idle(3);
        click(R.id.register_ok_btn);
        assertTrue(reg.isFinishing());
        assertEquals(1002, shadowOf(reg).getResultCode());
        assertEquals(user, shadowOf(reg).getResultIntent().getStringExtra("username"));
    }

    @Test
    public void phoneThenCodeThenAccount() {
        type(R.id.register_mobile, "13900000007");
        click(R.id.btn_get_code);
        assertEquals(1, page());
        // Next step with an empty code field stays on page 1 and shows the prompt.
        assertEquals("Please enter the verification code", click(R.id.btn_next_step));

        // The code is read back from Cloud for the same number it was sent to, so the test never
        // needs to know it.
        type(R.id.etRegCode, Cloud.lastCode("13900000007"));
        click(R.id.btn_next_step);
        registerOnLastPage("grace_7");
        // The account keeps the phone entered on the first page.
        assertEquals("13900000007", Cloud.account("grace_7").phone);
    }

    @Test
    public void noCodeBeforeTheCountdownEndsLetsTheUserSkipIt() {
        type(R.id.register_mobile, "13900000008");
        click(R.id.btn_get_code);
        // The skip button is hidden right after the code is sent and shows only after 121 idle
        // steps.
        assertEquals(View.INVISIBLE, reg.findViewById(R.id.btn_jump_code1).getVisibility());
        AppRobot.idle(121);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.btn_jump_code1).getVisibility());

        click(R.id.btn_jump_code1);
        registerOnLastPage("heidi_8");
        assertNotNull(Cloud.account("heidi_8"));
        // Skipping the code registers the account with no phone.
        assertNull(Cloud.account("heidi_8").phone);
    }

    @Test
    public void badAddressAndTakenNameAreShown() {
        type(R.id.register_mobile, "heidi@");
        // An entry that is neither a phone number nor a full address is refused, and the screen
        // stays on page 0.
        assertEquals("Enter a valid phone number or e-mail address", click(R.id.btn_get_code));
        assertEquals(0, page());

        type(R.id.register_mobile, "ivan@example.org");
        click(R.id.btn_get_code);
        type(R.id.etRegCode, Cloud.lastCode("ivan@example.org"));
        click(R.id.btn_next_step);
        // The taken-name message appears after idling, with no click, so the name is checked while
        // it is typed.
        type(R.id.et_reg_username, "demo");
        AppRobot.idle(3);
        assertEquals("This user name is already taken", ((TextView) reg.findViewById(R.id.tvErrorInfo)).getText().toString());
    }
}
