/*
 * Tests that the Me tab's help and shop rows open web pages whose addresses come from the
 * help_web_url and mall_web_url settings, here pointed at a local address. shows joins the page's
 * title text and the last URL its WebView loaded with a space, so each check covers both.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre's help and shop pages, pointed by their settings at this machine. */
@RunWith(RobolectricTestRunner.class)
public class HelpWebActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    private static String shows(Activity page) {
        ViewGroup title = page.findViewById(R.id.web_title);
        // The title text is read from the title bar's second child.
        return ((TextView) title.getChildAt(1)).getText() + " " + shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void helpAndShopRowsOpenTheAddressesTheSettingsGive() {
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        // Both settings are written before login, so they are in place before the tab exists.
        sp.setSettingParam("help_web_url", "http://127.0.0.1:8080/help");
        sp.setSettingParam("mall_web_url", "http://127.0.0.1:8080/shop");
        MainActivity main = AppRobot.loginDemo();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainActivity.TAB_ME).performClick();
        AppRobot.idle(2);
        // The tab fragment is found by the tag made of "tab" plus its index.
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_ME).getView();

        tab.findViewById(R.id.personal_help).performClick();
        assertEquals("Help http://127.0.0.1:8080/help", shows(AppRobot.next(main)));
        // The shop row is kept hidden by the tab; its handler still opens the shop.
        tab.findViewById(R.id.local_xm_mall).performClick();
        assertEquals("Shop http://127.0.0.1:8080/shop", shows(AppRobot.next(main)));
    }
}
