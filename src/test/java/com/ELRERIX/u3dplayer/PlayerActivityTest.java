/*
 * Exercises PlayerActivity under Robolectric, with a local TestServer receiving the report,
 * completion, verification and bookmark URLs passed to MainActivity.PlayUrl. play() launches the
 * screen, and awaitPlaying() waits for the player's timer to set and start the video. playTo()
 * moves the shadow player's position so that the next tick sees it, and received() polls the
 * server log. The tests cover the ad image, the waiting dialog, stopping past the end, pause and
 * restart, the back-key question, verification codes, position reports, the watched-too-little
 * dialog, bookmarks and the static HTTP helpers.
 */
package com.ELRERIX.u3dplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    TestServer server;
    PlayerActivity player;

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
    }

    /**
     * httpHelpersGetAndPost never launches a player, hence the null checks. Elsewhere the timer is
     * cancelled so that ticks from one test do not reach the next.
     */
    @After
    public void stop() {
        if (player != null && player.timer != null)
            player.timer.cancel();
        server.close();
    }

    /** Unity's PlayUrl call with the test server's callbacks, then the player screen launched. */
    PlayerActivity play(String ads, int end, String verifyCode, int internalSec) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Start is 0 and the end is as given. The report and mark URLs carry %s slots that the
        // player fills; the tests below expect encoded values, for example playTo(11) gives
        // pos=MTE=.
        main.PlayUrl(ads, "/sdcard/lesson.mp4", 0, end, server.url("/report?pos=%s"), server.url("/complete"),
                server.url("/verified"), server.url("/mark?at=%s&title=%s"), "user5", verifyCode, internalSec);
        player = TestServer.launchStarted(main, PlayerActivity.class);
        return player;
    }

    ShadowVideoView video() {
        return shadowOf(player.m_videoPlayerView);
    }

    /** Waits for the third timer tick, which sets the video and starts it. */
    void awaitPlaying() throws Exception {
        // Six seconds leaves room for the three one-second ticks plus slack.
        assertTrue(TestServer.runUntil(() -> player.m_videoPlayerView.isPlaying(), 6000));
        assertEquals("/sdcard/lesson.mp4", video().getVideoPath());
    }

    /** Moves the media player to a second, as playing would. */
    void playTo(int sec) {
        // Writes the shadow's private field directly, because the shadow player's position does
        // not move on its own. The next timer tick reads it through getCurrentPosition.
        ReflectionHelpers.setField(video(), "currentPosition", sec * 1000);
    }

    boolean received(String request) throws Exception {
        // Polls for up to four seconds, because requests go out off the main thread, as the
        // completion test shows.
        return TestServer.runUntil(() -> server.requests.contains(request), 4000);
    }

    static void answer(String text) {
        // Takes whichever alert is newest, so call it right after the dialog to be answered
        // appears. The dialog's view must be the EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the caller sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAdThenPlaysAndCompletionReportsAndFinishes() throws Exception {
        // A 4x4 PNG is enough to give the ad ImageView a drawable.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.files.put("/ad.png", png.toByteArray());
        play(server.url("/ad.png"), 100, "", 10);
        ImageView ad = player.findViewById(R.id.AdsFile);
        assertTrue(TestServer.runUntil(() -> ad.getDrawable() != null, 4000));
        assertEquals("GET /ad.png", server.requests.get(0));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(" user5 ", ((TextView) player.findViewById(R.id.marqueeInfo)).getText().toString());

        awaitPlaying();
        video().getOnPreparedListener().onPrepared(null);
        // A 50 ms run with a condition that never holds just lets the work posted by onPrepared
        // run before the check.
        TestServer.runUntil(() -> false, 50);
        assertEquals(View.INVISIBLE, ad.getVisibility());

        // With every answer delayed 2 s, a completion handler that waited on the server would hold
        // the main thread for over a second.
        server.delayMs = 2000;
        long completed = System.currentTimeMillis();
        video().getOnCompletionListener().onCompletion(null);
        assertTrue("the main thread waits for no answer", System.currentTimeMillis() - completed < 1000);
        assertTrue(received("GET /complete"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void leavingAndComingBackKeepsThePlayerAndResumesWherePlayed() throws Exception {
        play("", 100, "", 10);
        awaitPlaying();
        for (int sec : new int[] {15, 30}) {
            playTo(sec);
            // Each step waits until the timer has copied the position, so 30 s is the last value
            // recorded before leaving.
            assertTrue(TestServer.runUntil(() -> player.currentPlayPostion == sec, 3000));
        }
        Instrumentation android = ShadowInstrumentation.getInstrumentation();
        android.callActivityOnPause(player);
        android.callActivityOnStop(player);
        // Runs 2.5 s of ticks while the screen is stopped; the screen must survive them rather
        // than finish.
        assertFalse(TestServer.runUntil(() -> player.isFinishing(), 2500));
        android.callActivityOnRestart(player);
        // After restart the video starts again at 0 with a 100 s duration, and the player is
        // expected to seek back to the 30 s it recorded.
        video().setDuration(100000);
        player.m_videoPlayerView.start();
        playTo(0);
        assertTrue(TestServer.runUntil(() -> player.m_videoPlayerView.seekToPostionInMs == 30000, 3000));
    }

    @Test
    public void withoutAdWaitsInProgressDialogAndStopsPastEnd() throws Exception {
        play("", 15, "", 10);
        // With no ad, a progress dialog covers the wait until the video is prepared.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals("即将开始播放", shadowOf(waiting).getMessage().toString());
        awaitPlaying();
        video().getOnPreparedListener().onPrepared(null);
        assertFalse(waiting.isShowing());

        // 16 s passes the end of 15 given to PlayUrl, which must close the screen.
        playTo(16);
        assertTrue(TestServer.runUntil(() -> player.isFinishing(), 3000));
    }

    @Test
    public void backAsksBeforeLeaving() {
        play("", 100, "", 10);
        // Back only asks. The screen finishes once the positive button is clicked and the looper
        // runs that click.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要退出播放?", shadowOf(ask).getMessage().toString());
        assertFalse(player.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void verifyCodePausesUntilTheRightCodeIsGiven() throws Exception {
        // Two codes go in and only one is kept; the 500 s one lies past the 100 s end.
        play("", 100, "[{\"code\":\"ab12\",\"time\":30},{\"code\":\"late\",\"time\":500}]", 200000);
        assertEquals(1, player.verifyCode.size());
        awaitPlaying();
        playTo(31);
        assertTrue(TestServer.runUntil(() -> !player.m_videoPlayerView.isPlaying(), 3000));
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ab12", shadowOf(asked).getTitle().toString());

        // A wrong answer must bring up a fresh dialog and keep the video paused. The right answer
        // is accepted in upper case, so the comparison ignores case.
        answer("wrong");
        assertNotSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(player.m_videoPlayerView.isPlaying());

        answer("AB12");
        assertTrue(player.m_videoPlayerView.isPlaying());
        assertTrue(received("GET /verified"));
    }

    @Test
    public void reportsPositionEveryIntervalAndCompletionNearTheEnd() throws Exception {
        play("", 100, "", 10);
        awaitPlaying();
        // With a 40 s duration and internalSec 10, reports are expected at 11 s and 25 s, and
        // completion only once 36 s is reached.
        video().setDuration(40000);
        playTo(11);
        assertTrue(received("GET /report?pos=MTE="));
        playTo(25);
        assertTrue(received("GET /report?pos=MjU="));
        assertFalse(server.requests.contains("GET /complete"));
        playTo(36);
        assertTrue(received("GET /complete"));
    }

    @Test
    public void nearTheEndAfterTooFewSecondsOfPlayShowsTheWatchedTooLittleDialog() throws Exception {
        play("", 100, "", 40);
        awaitPlaying();
        // Here internalSec is 40 and the duration 80 s. Positions 20 and 40 are first recorded as
        // the highest played; at 41 the report still goes out, but a dialog takes the place of
        // completion.
        video().setDuration(80000);
        for (int sec : new int[] {20, 40}) {
            playTo(sec);
            assertTrue(TestServer.runUntil(() -> player.m_videoPlayerView.maxPlayedPosInSec == sec, 3000));
        }
        playTo(41);
        assertTrue(received("GET /report?pos=NDE="));
        // A ProgressDialog is also an AlertDialog, so this waits until the newest dialog is the
        // plain one.
        assertTrue(TestServer.runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 1000));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(server.requests.contains("GET /complete"));
    }

    @Test
    public void bookmarkButtonFollowsControllerAndSendsPositionAndTitle() throws Exception {
        play("", 100, "", 10);
        // The controller is read by reflection so the test can show and hide it directly.
        MediaController controller = ReflectionHelpers.getField(player.m_videoPlayerView, "mMediaController");
        View action = player.findViewById(R.id.action);
        controller.show();
        assertEquals(View.VISIBLE, action.getVisibility());
        controller.hide();
        assertEquals(View.INVISIBLE, action.getVisibility());

        awaitPlaying();
        playTo(12);
        // The bookmark button pauses playback and asks for a title. The mark URL then carries the
        // encoded position and title.
        action.performClick();
        assertFalse(player.m_videoPlayerView.isPlaying());
        answer("chapter 1");
        assertTrue(received("GET /mark?at=MTI=&title=Y2hhcHRlciAx"));
    }

    @Test
    public void httpHelpersGetAndPost() throws Exception {
        // Chinese text checks that GetUrlContent decodes the body as UTF-8.
        server.files.put("/page", "你好".getBytes("UTF-8"));
        assertEquals("你好", PlayerActivity.GetUrlContent(server.url("/page")));
        assertEquals("ok", PlayerActivity.PostUrlContent(server.url("/save?a=1&b=2")));
        // Index 1 is used because index 0 is the GET above. The query of the POST URL arrives as
        // its body.
        assertEquals("POST /save a=1&b=2", server.requests.get(1));
        String gone = server.url("/page");
        // With the server stopped, the helper returns the string "error" rather than throwing.
        server.close();
        assertEquals("error", PlayerActivity.GetUrlContent(gone));
    }
}
