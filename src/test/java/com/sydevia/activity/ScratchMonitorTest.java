package com.sydevia.activity;

import android.content.Intent;
import com.lib.sim.MediaHost;
import com.mobile.main.DataCenter;
import com.sydevia.MainActivity;
import com.xm.csee.AppRobot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchMonitorTest {
    @Test
    public void smoke() {
        AppRobot.reset();
        com.mobile.utils.SPUtil.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).isFirstTimeUseXWorld();
        MainActivity main = AppRobot.loginDemo();
        DataCenter.Instance().strOptDevID = "1a2b3c4d5e6f0001";
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo("1a2b3c4d5e6f0001"));
        Intent it = AppRobot.intent(MonitorActivity.class)
                .putExtra("devIds", new String[]{"1a2b3c4d5e6f0001", "1a2b3c4d5e6f0004", null, null})
                .putExtra("devTypes", new int[]{0, 17, 0, 0});
        MonitorActivity m = AppRobot.start(MonitorActivity.class, it);
        AppRobot.idle(3);
        for (MediaHost.Player p : MediaHost.players()) System.out.println("PLAYER " + p.source + " " + p.kind + " " + p.playing + " s=" + p.stream);
    }
}
