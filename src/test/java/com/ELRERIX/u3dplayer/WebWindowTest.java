/*
 * Robolectric tests that open WebWindow through MainActivity.ShowUrl and check what it does with
 * the given title and URL. Each test asks main to show a page, takes the WebWindow that
 * TestServer.launchStarted returns, and then checks the title text, the URL the WebView last
 * loaded, and how the chrome client moves a full-screen view in and out of the video frame.
 */
package com.ELRERIX.u3dplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class WebWindowTest {
    MainActivity main;

    @Before
    public void launchMain() {
        // The static s_webview is cleared before each test so that a WebView from an earlier test
        // does not carry over.
        WebWindow.s_webview = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsTitleLoadsUrlAndBackFinishes() {
        main.ShowUrl("帮助", "http://127.0.0.1/help");
        WebWindow window = TestServer.launchStarted(main, WebWindow.class);
        assertEquals("帮助", ((TextView) window.findViewById(R.id.title)).getText().toString());
        WebView web = window.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/help", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Pausing the window must leave an empty string as the last loaded URL, and resuming must
        // load the help URL again.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(window);
        assertEquals("", shadowOf(web).getLastLoadedUrl());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(window);
        assertEquals("http://127.0.0.1/help", shadowOf(web).getLastLoadedUrl());
        window.findViewById(R.id.back).performClick();
        assertTrue(window.isFinishing());
    }

    @Test
    public void shortUrlLoadsNothing() {
        // "abc" is treated as too short to be a URL, so the WebView loads nothing and its last
        // loaded URL stays null, while the title is still set.
        main.ShowUrl("帮助", "abc");
        WebWindow window = TestServer.launchStarted(main, WebWindow.class);
        assertNull(shadowOf((WebView) window.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("帮助", ((TextView) window.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void fullScreenViewIsShownOnceAndHiddenAgain() {
        main.ShowUrl("帮助", "http://127.0.0.1/video");
        WebWindow window = TestServer.launchStarted(main, WebWindow.class);
        WebView web = window.findViewById(R.id.webView);
        FrameLayout videoView = window.findViewById(R.id.video_view);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        AtomicInteger firstHidden = new AtomicInteger(), secondHidden = new AtomicInteger();
        View full = new View(window);

        // The first full-screen view becomes child 0 of video_view, which is made visible while
        // the WebView is set to GONE.
        chrome.onShowCustomView(full, firstHidden::incrementAndGet);
        assertSame(full, videoView.getChildAt(0));
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // A second show while one view is already up is refused: its callback runs at once and the
        // frame keeps a single child.
        chrome.onShowCustomView(new View(window), secondHidden::incrementAndGet);
        assertEquals(1, secondHidden.get());
        assertEquals(1, videoView.getChildCount());

        // Hiding runs only the first callback, empties the frame and restores both visibilities.
        chrome.onHideCustomView();
        assertEquals(1, firstHidden.get());
        assertEquals(0, videoView.getChildCount());
        assertEquals(View.GONE, videoView.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
