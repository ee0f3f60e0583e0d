/*
 * Tests the smart-alert screen reached from the camera's arming screen, which
 * AlarmIntervalDlgTest.openArming sets up. Choices are found by their shown text among the
 * function views. The picked choice must appear in alert_set_shape, with its selected icon above
 * the text.
 */
package com.sydevia.devset.alert.view;

import android.view.View;
import android.widget.TextView;

import com.sydevia.devset.DevDyncAlarmActivity;
import com.sydevia.dialog.AlarmIntervalDlgTest;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The smart alarm set-up, opened from the camera's alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class AlertSetActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    /** Taps the function item showing text. */
    private static void pick(AlertSetActivity a, String text) {
        // Searches every view under alert_set_functions for the text and clicks the first match;
        // with no match, get(0) throws IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        a.findViewById(R.id.alert_set_functions).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The icon shown over the text view. */
    private static int icon(TextView v) {
        // Index 1 of getCompoundDrawables is the top drawable, and Robolectric's shadow reports
        // the resource id it was created from.
        return shadowOf(v.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void pickedLineOrShapeIsShownOverThePicture() {
        DevDyncAlarmActivity alarm = AlarmIntervalDlgTest.openArming();
        alarm.findViewById(R.id.dync_alarm_smart).performClick();
        AlertSetActivity a = (AlertSetActivity) AppRobot.next(alarm);
        TextView shown = a.findViewById(R.id.alert_set_shape);
        // Nothing is shown until a choice is picked.
        assertEquals(View.GONE, shown.getVisibility());

        pick(a, "Line, right");
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("Line, right", shown.getText().toString());
        assertEquals(R.drawable.smart_analyze__line_right_sel, icon(shown));

        // A second pick must replace the shown text and icon.
        pick(a, "Star");
        assertEquals("Star", shown.getText().toString());
        assertEquals(R.drawable.smart_analyze_shape_pentagram_sel, icon(shown));
    }
}
