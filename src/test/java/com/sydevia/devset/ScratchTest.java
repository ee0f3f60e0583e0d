package com.sydevia.devset;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.basic.G;
import com.sydevia.MainActivity;
import com.sydevia.fragment.DeviceFragment;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
        if (v instanceof TextView) System.out.println(ind + v.getClass().getSimpleName() + " " + id + " '" + ((TextView) v).getText() + "'" + (v.isEnabled() ? "" : " (disabled)"));
        else if (!id.isEmpty()) System.out.println(ind + v.getClass().getSimpleName() + " " + id+ (v.isEnabled() ? "" : " (disabled)"));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void explore() throws Exception {
        Activity set = DevSettingActivityTest.open();
        System.out.println("=== " + set);
        dump(set.getWindow().getDecorView(), "");
        for (int id : new int[]{R.id.basic_set}) {
            set.findViewById(id).performClick();
            Activity sub = AppRobot.next(set); AppRobot.idle(3);
            System.out.println("=== " + sub);
            if (sub != null) dump(sub.getWindow().getDecorView(), "");
            System.out.println(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }
}
