package com.mobile.base;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.sydevia.activity.MFCommunityActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the web page base gives its pages, seen on the community page. */
@RunWith(RobolectricTestRunner.class)
public class WebBaseActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    private static void touch(View v, int action, int x, int y) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void pageGetsAgentProgressRefreshAndAMovableShareButton() {
        // As the services tab opens it.
        MFCommunityActivity page = AppRobot.start(MFCommunityActivity.class,
                AppRobot.intent(MFCommunityActivity.class).putExtra("opentype", 1));
        WebView web = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertTrue(web.getSettings().getUserAgentString().endsWith(";xm-android-m"));

        View bar = page.findViewById(R.id.pb);
        shadow.getWebViewClient().onPageStarted(web, "http://forum.example", null);
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, ((android.widget.ProgressBar) bar).getProgress());

        // A pull reloads the page; the spinner stops when it has loaded.
        SwipeRefreshLayout swipe = page.findViewById(R.id.swip);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(1, shadow.getReloadInvocations());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(swipe.isRefreshing());

        // The share button starts at the right edge half way down; a drag moves it, a tap shares the page.
        View share = page.findViewById(R.id.activity_web_share);
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) share.getLayoutParams();
        int width = page.getResources().getDisplayMetrics().widthPixels;
        assertTrue(at.leftMargin > width / 2 && at.leftMargin + share.getWidth() <= width);
        assertEquals(page.getResources().getDisplayMetrics().heightPixels / 2, at.topMargin);
        int left = at.leftMargin, top = at.topMargin;
        touch(share, MotionEvent.ACTION_DOWN, 300, 300);
        touch(share, MotionEvent.ACTION_MOVE, 100, 200);
        touch(share, MotionEvent.ACTION_UP, 100, 200);
        assertEquals(left - 200, at.leftMargin);
        assertEquals(top - 100, at.topMargin);
        assertNull(AppRobot.nextIntent(page));
        touch(share, MotionEvent.ACTION_DOWN, 100, 200);
        touch(share, MotionEvent.ACTION_UP, 102, 201);
        Intent sent = AppRobot.nextIntent(page).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://forum.example", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
