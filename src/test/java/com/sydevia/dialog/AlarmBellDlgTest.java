/*
 * Tests the alarm ring dialog from the arming screen. It seeds the saved ring choice, opens the
 * dialog, picks the app's alarm tone and checks that the choice, the tone's resource URI and the
 * row's title are stored and shown. It then checks that the "more" option opens the system
 * ringtone picker.
 */
package com.sydevia.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.DevDyncAlarmActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The alarm ring dialog, reached from the camera's arming screen (DevDyncAlarmActivity). */
@RunWith(RobolectricTestRunner.class)
public class AlarmBellDlgTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void chosenRingIsKeptAndShown() {
        DevDyncAlarmActivity a = AlarmIntervalDlgTest.openArming();
        SPUtil sp = SPUtil.getInstance(a);
        // Seeding RING_DEFAULT under ring_selcet_flag is what makes the default radio button come
        // up checked.
        sp.setSettingParam("ring_selcet_flag", AlarmBellDlg.RING_DEFAULT);
        a.findViewById(R.id.dync_alarm_ring).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dlg.findViewById(R.id.ring_sys_default)).isChecked());

        // the phone can play the app's alarm sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.parse("android.resource://" + a.getPackageName() + "/" + R.raw.alarm_tone)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The tone's URI was registered with ShadowMediaPlayer just above, 1000 ms long with no
        // preparation delay, so a player given that source can be prepared; choosing it stores
        // RING_ALARM, the URI and a new row title at once.
        dlg.findViewById(R.id.ring_alarm).performClick();
        assertEquals(AlarmBellDlg.RING_ALARM, sp.getSettingParam("ring_selcet_flag", 0));
        assertEquals("android.resource://" + a.getPackageName() + "/" + R.raw.alarm_tone, sp.getSettingParam("RingTongUri", ""));
        assertEquals(FunSDK.TS("警报声"), ((TextView) a.findViewById(R.id.dync_alarm_ring_title)).getText().toString());

        // The "more" choice hands off to the system, seen as the next started intent carrying
        // ACTION_RINGTONE_PICKER.
        dlg.findViewById(R.id.ring_more).performClick();
        Intent picker = AppRobot.nextIntent(a);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
    }
}
