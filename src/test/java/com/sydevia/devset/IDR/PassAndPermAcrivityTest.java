/*
 * Covers the bell's password and master-account screen with two accounts on the bell: demo as
 * master and guest, shared in setUp. Tests open the screens from the hub, pick an account row in
 * ContactsActivity through contact, confirm, and then compare the master held by Cloud with what
 * the phone keeps for alarm pushes.
 */
package com.sydevia.devset.IDR;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lib.FunSDK;
import com.lib.sim.AlarmHost;
import com.lib.sim.Cloud;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.DevPsdManageActivity;
import com.sydevia.devset.IDR.Contacts.ContactsActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device password and the bell's master account; what only the master may do. */
@RunWith(RobolectricTestRunner.class)
public class PassAndPermAcrivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        // Sharing before each test gives the contacts list its second account.
        BellRobot.shareWith("guest");
    }

    private static View contact(ContactsActivity contacts, int i) {
        RecyclerView rv = contacts.findViewById(R.id.contacts_list);
        // The RecyclerView creates row views only once it is measured and laid out, here at 720 by
        // 1280 pixels; findViewByPosition returns null for a row that was not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void masterHandsTheBellToTheOtherAccount() {
        PassAndPermAcrivity perm = (PassAndPermAcrivity) AppRobot.open(BellRobot.openHub(), R.id.pwd_set);
        perm.findViewById(R.id.change_password).performClick();
        // Change password is checked only by the screen it starts.
        Intent pwd = AppRobot.nextIntent(perm);
        assertEquals(DevPsdManageActivity.class.getName(), pwd.getComponent().getClassName());

        ContactsActivity contacts = (ContactsActivity) AppRobot.open(perm, R.id.change_person);
        // the accounts that have the bell: demo (master) and guest
        contact(contacts, 1).findViewById(R.id.icon2).performClick();
        contacts.findViewById(R.id.modify_ok_btn).performClick();
        AppRobot.idle(2);

        assertTrue(contacts.isFinishing());
        // Picking row 1 and confirming makes guest the master in the cloud.
        assertEquals(Cloud.account("guest").id, Cloud.master(BellRobot.SN));
        // no longer master: alarm pushes of the bell stop on this phone
        assertFalse(AlarmHost.isLinked(BellRobot.SN));
        // The stored push flag is read with a default of true, so false means the screen wrote it.
        assertFalse(SPUtil.getInstance(contacts).getSettingParam("device_push_" + BellRobot.SN, true));
    }

    @Test
    public void anAccountTheBellIsSharedWithIsNoMaster() {
        IDRMainSetActivity hub = BellRobot.openHub("guest", "guest1234");
        // the notification row is off and the phone stops alarm pushes once
        assertFalse(hub.findViewById(R.id.alarm_set).isEnabled());
        assertFalse(SPUtil.getInstance(hub).getSettingParam("device_push_" + BellRobot.SN, true));

        ContactsActivity contacts = (ContactsActivity) AppRobot.open(AppRobot.open(hub, R.id.pwd_set), R.id.change_person);
        // first row: this account; the master is shown above the list
        contact(contacts, 0).findViewById(R.id.icon2).performClick();
        contacts.findViewById(R.id.modify_ok_btn).performClick();
        AppRobot.idle(2);

        // The guest's own choice changes nothing: demo stays master, an alert gives the reason,
        // and the contacts screen stays open.
        assertEquals(Cloud.account("demo").id, Cloud.master(BellRobot.SN));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(FunSDK.TS("Is_Not_Master_Account_Can_Not_Execute")));
        assertFalse(contacts.isFinishing());
    }
}
