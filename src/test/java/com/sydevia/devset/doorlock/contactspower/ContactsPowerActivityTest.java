/*
 * Exercises the lock users screen reached from the settings hub. Tapping an open-type button
 * (password, card) loads a fragment into fragment_content whose RecyclerView lists that type's
 * users. A row tap opens a rename dialog, and the title bar's right button saves. Rows are
 * compared with what LockRobot.users reads from the lock's DoorLockAuthManage config. A rename
 * stays local until it is saved.
 */
package com.sydevia.devset.doorlock.contactspower;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lib.FunSDK;
import com.sydevia.devset.doorlock.LockRobot;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lock's users by open type; renaming one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ContactsPowerActivityTest {
    private ContactsPowerActivity users;

    @Before
    public void setUp() {
        AppRobot.reset();
        users = (ContactsPowerActivity) AppRobot.open(LockRobot.openHub(), R.id.door_lock_power);
    }

    private RecyclerView list() {
        // The list is looked up through the fragment in fragment_content on every call, because
        // that fragment goes away on back; with no fragment shown this throws
        // NullPointerException.
        return users.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView().findViewById(R.id.cp_list);
    }

    private ListSelectItem row(int i) {
        // getChildAt counts laid-out children, not adapter positions.
        return list().getChildAt(i).findViewById(R.id.item);
    }

    /** Taps a user and types a name in the rename dialog. */
    private void rename(int i, String name) {
        row(i).performClick();
        // The dialog is taken as the latest one shown, so this relies on the row tap having just
        // opened it.
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.dev_name)).setText(name);
        dlg.findViewById(R.id.modify_ok).performClick();
        AppRobot.idle(1);
    }

    private void save() {
        XTitleBar title = users.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView().findViewById(R.id.dev_set_title);
        title.getRightBtn().performClick();
        AppRobot.idle(2);
    }

    @Test
    public void aPasswordUserIsRenamedOnTheLock() {
        users.findViewById(R.id.lock_pwd).performClick();
        AppRobot.idle(1);
        // Two password users are listed; row 1 is the one shown as Bob.
        assertEquals(2, list().getChildCount());
        assertEquals("Bob", row(1).getRightText());
        assertTrue(row(1).getRightView().isShown());
        rename(1, "Robert");
        assertEquals("Robert", row(1).getRightText());
        // The save also produces the Save_Success toast checked below.
        save();

        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        // The new name lands on the first General entry under PassWdManger.
        assertEquals("Robert", LockRobot.users("PassWdManger", "General").getJSONObject(0).getString("NickName"));
        // the fingerprint of the same person keeps its own name
        assertEquals("Bob", LockRobot.users("FingerManger", "General").getJSONObject(0).getString("NickName"));
    }

    @Test
    public void namesAreCutToTwentyAndAnEmptyNameChangesNothing() {
        users.findViewById(R.id.door_card).performClick();
        AppRobot.idle(1);
        // An empty name leaves the row text unchanged.
        rename(0, "");
        assertEquals("Cleaner", row(0).getRightText());
        // nothing changed: back leaves without asking
        users.onBackPressed();
        AppRobot.idle(1);
        // No fragment is left in fragment_content, so back closed the users list.
        assertEquals(null, users.getSupportFragmentManager().findFragmentById(R.id.fragment_content));

        users.findViewById(R.id.door_card).performClick();
        AppRobot.idle(1);
        // This 33-character name is cut to its first 20 characters, "The cleaning company".
        rename(0, "The cleaning company of the house");
        users.onBackPressed();
        // unsaved: asked before leaving; the user stays and saves
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt is up because of the pending rename.
        assertTrue(prompt.isShowing());
        prompt.dismiss();
        save();
        // The stored name is the 20-character cut.
        assertEquals("The cleaning company", LockRobot.users("CardManger", "Guest").getJSONObject(0).getString("NickName"));
    }
}
