/*
 * Checks the services tab of a logged-in demo MainActivity. setUp selects the tab and keeps its
 * root view. open() taps one icon, checks which activity the resulting intent names, starts that
 * activity with the same intent and reads the URL its webview last loaded. One test walks all four
 * icons this way. The other removes the active network and expects a toast and no started
 * activity.
 */
package com.sydevia.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sydevia.MainActivity;
import com.sydevia.activity.MFCommunityActivity;
import com.sydevia.activity.ShortVideoActivity;
import com.sydevia.activity.VerifiProductActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Services tab: product check, shop, official site, community. */
@RunWith(RobolectricTestRunner.class)
public class OtherFragmentTest {

    private MainActivity main;
    private View tab;

    @Before
    public void setUp() {
        AppRobot.reset();
        main = AppRobot.loginDemo();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainActivity.TAB_OTHER).performClick();
        AppRobot.idle(1);
        // The fragment is looked up by the tag "tab" plus TAB_OTHER, which exists only after the
        // tab click and the idle pass above.
        tab = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_OTHER).getView();
    }

    /** Taps a service and returns the page it opened, started, with the address its web view loaded. */
    private String open(int icon, Class<?> screen) {
        tab.findViewById(icon).performClick();
        Intent it = AppRobot.nextIntent(main);
        assertEquals(screen.getName(), it.getComponent().getClassName());
        // The page is started with the intent the tab built, so the URL it loads reflects what the
        // tab put into that intent.
        android.app.Activity page = AppRobot.start(screen.asSubclass(android.app.Activity.class), it);
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void eachServiceOpensItsPage() {
        // The shop icon and the company-site icon both open ShortVideoActivity. Only the loaded
        // URL tells them apart.
        assertEquals("http://m.vendor.example/user/act/verific_authentic.html", open(R.id.fragment_other_zpyz_iv, VerifiProductActivity.class));
        assertEquals("http://m.shop.example", open(R.id.fragment_other_xmmall_iv, ShortVideoActivity.class));
        assertEquals("http://www.company.example", open(R.id.fragment_other_xmweb_iv, ShortVideoActivity.class));
        assertEquals("http://forum.example", open(R.id.fragment_other_mf_iv, MFCommunityActivity.class));
    }

    @Test
    public void withoutNetworkNothingOpens() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network info to null is how the connectivity shadow reports that
        // there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        tab.findViewById(R.id.fragment_other_xmmall_iv).performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // A null next intent shows that the click stopped at the toast and did not start a page.
        assertNull(AppRobot.nextIntent(main));
    }
}
