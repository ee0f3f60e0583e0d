package com.sydevia.devset;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydevia.manager.SysAbilityManager;
import com.xm.csee.AppRobot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    public static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
        if (v instanceof TextView) System.out.println(ind + v.getClass().getSimpleName() + " " + id + " '" + ((TextView) v).getText() + "'" + (v.isEnabled() ? "" : " (disabled)"));
        else if (!id.isEmpty()) System.out.println(ind + v.getClass().getSimpleName() + " " + id+ (v.isEnabled() ? "" : " (disabled)"));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void explore() throws Exception {
        AppRobot.reset();
        DevSettingActivity hub = DevSettingActivityTest.open();
        SysAbilityManager.getInstance().isSupports(DevSettingActivityTest.CAMERA, true, new SysAbilityManager.OnSysAbilityResultLisener<Map<String, Boolean>>() {
            public void onSupportResult(Map<String, Boolean> r) { System.out.println("RESULT " + r); }
        }, "xmc.service");
        AppRobot.idle(2);
    }
}
