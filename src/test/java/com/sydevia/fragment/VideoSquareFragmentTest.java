/*
 * Exercises the video square tab of a logged-in demo MainActivity. square() selects the tab and
 * returns the fragment by its tag. The page webview's client decides which links stay in the page
 * and which open ShortVideoActivity. live(), showPlayer() and hidePlayer() put a
 * SquareLiveFragment into R.id.content over the page, or take it out. playing() reads the
 * simulated media host's player list to confirm that a square player is running a given source.
 * The last test saves and destroys the activity, then rebuilds it from the bundle, to check that
 * the player survives recreation.
 */
package com.sydevia.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lib.sim.MediaHost;
import com.sydevia.MainActivity;
import com.sydevia.activity.ShortVideoActivity;
import com.sydevia.devset.doorlock.LockRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video square tab: its page, video links and the live player over the page. */
@RunWith(RobolectricTestRunner.class)
public class VideoSquareFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppRobot.reset();
        main = AppRobot.loginDemo();
    }

    private VideoSquareFragment square() {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainActivity.TAB_SQUARE).performClick();
        AppRobot.idle(1);
        return (VideoSquareFragment) main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_SQUARE);
    }

    /**
     * Scans every player MediaHost reports. It returns true only for one whose kind is "square",
     * whose source equals the id and which is playing, so a stopped player or a player of another
     * kind with that id does not count.
     */
    private static boolean playing(String videoId) {
        for (MediaHost.Player p : MediaHost.players()) {
            if (p.kind.equals("square") && p.source.equals(videoId) && p.playing) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSquarePageOpensItsVideosInThePlayerPage() {
        WebView web = (WebView) square().getView().findViewById(R.id.webview);
        assertEquals("https://m.videohub.example", shadowOf(web).getLastLoadedUrl());

        // A link the page marks with t=1 stays in the page.
        assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.videohub.example/video/01/v42?t=1&p=2"));
        // Without t=1 the client returns true: it takes over the load and starts an activity
        // instead of navigating.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.videohub.example/video/01/v42"));
        Intent it = AppRobot.nextIntent(main);
        // opentype is 0, and the uuid comes from the last path segment, so for a link ending in
        // /v42 the uuid is v42.
        assertEquals(0, it.getIntExtra("opentype", -1));
        assertEquals("v42", it.getStringExtra("uuid"));

        // The square knows the video: its page opens with its title.
        ShortVideoActivity page = AppRobot.start(ShortVideoActivity.class, it);
        AppRobot.idle(1);
        // The player page loads the same id under the 00 path segment, not the 01 segment of the
        // tapped link.
        assertEquals("https://m.videohub.example/video/00/v42", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(LockRobot.shows(page.findViewById(R.id.square_title), "Sunset over the bay"));
        // No toast has been shown yet, so the failure toast checked below can only come from the
        // unknown id.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A video the square does not have.
        AppRobot.start(ShortVideoActivity.class, new Intent(it).putExtra("uuid", "v99"));
        AppRobot.idle(1);
        // The copied intent keeps opentype and changes only the uuid, so the missing video is the
        // only difference from the run above.
        assertEquals("Could not get the video information", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLiveVideoPlaysAboveThePageWithoutTheTabBar() {
        VideoSquareFragment square = square();
        // Starting a live stream puts the player fragment into R.id.content and hides the main tab
        // bar.
        square.live("live42", 640, 360, "");
        AppRobot.idle(1);
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_bar).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SquareLiveFragment);
        assertTrue(playing("live42"));

        // hidePlayer undoes both: the tab bar is visible again and R.id.content no longer holds
        // the player.
        square.hidePlayer();
        AppRobot.idle(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_bar).getVisibility());
        assertTrue(!(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SquareLiveFragment));
    }

    @Test
    public void livePageCallingShowPlayerAfterLiveAddsThePlayerOnce() {
        VideoSquareFragment square = square();
        square.live("live42", 640, 360, "");
        // showPlayer runs right after live, before any idle pass. The count below checks that this
        // does not add a second SquareLiveFragment.
        square.showPlayer();
        AppRobot.idle(1);
        int players = 0;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only SquareLiveFragments whose container is R.id.content are counted, so other
            // fragments in the manager are ignored.
            players += f instanceof SquareLiveFragment && f.getId() == R.id.content ? 1 : 0;
        }
        assertEquals(1, players);
        assertTrue(playing("live42"));
    }

    @Test
    public void withoutNetworkTheSquareOffersToRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WebView web = (WebView) square().getView().findViewById(R.id.webview);
        // With no network the page is never loaded. A retry text view is placed under the webview
        // instead.
        assertNull(shadowOf(web).getLastLoadedUrl());
        TextView retry = (TextView) web.findViewById(R.id.refresh_web_tv);
        assertEquals("The page could not be loaded. Tap to try again.", retry.getText().toString());
        // Tapping retry while still offline only toasts that there is no network.
        retry.performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLivePlayerTheSystemRecreatesPlaysOn() {
        square().live("live42", 640, 360, "");
        AppRobot.idle(1);
        // The system closes the app in the background and recreates the screen from its saved state.
        Bundle saved = new Bundle();
        // Saving the state and then destroying the activity stands for the system closing the app.
        // setup(saved) on a fresh instance, built with the same intent, is the recreation.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(saved).get();
        AppRobot.idle(1);
        // The restored fragment manager brings the player fragment back into R.id.content, and the
        // stream plays again.
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SquareLiveFragment);
        assertTrue(playing("live42"));
    }
}
