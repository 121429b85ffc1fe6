/*
 * Checks the seek limits kept by PlayerActivity and ObservableVideoView. play() starts at 60 s
 * with the given internalSec and cancels the timer, so only launch-time state is seen. The first
 * test maps internalSec to MainActivity's two seek flags and to the view's limits. The second
 * drives ObservableVideoView directly: seeks above the max, below the min or past the duration are
 * refused, accepted ones reach the media player after about 300 ms, and SetMaxSeek is tested from
 * a limit of 30. The third checks that a jump of over 20 s stops playback behind a blocking
 * dialog.
 */
package com.ELRERIX.u3dplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SeekRulesTest {

    /** PlayUrl with start 60 and the given internalSec, then the player screen launched. */
    static PlayerActivity play(int internalSec) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.PlayUrl("", "/sdcard/lesson.mp4", 60, 600, "", "", "", "", "", "", internalSec);
        PlayerActivity player = TestServer.launchStarted(main, PlayerActivity.class);
        // Cancelled at once so that no tick changes the limits checked right after launch.
        player.timer.cancel();
        return player;
    }

    @Test
    public void internalSecChoosesTheSeekRules() {
        // internalSec 200000 allows seeking anywhere: both flags are true and the limits are left
        // wide apart.
        ObservableVideoView anywhere = play(200000).m_videoPlayerView;
        assertTrue(MainActivity.s_canSeekAfterUnPlayed && MainActivity.s_canSeekBeforeStart);
        assertEquals(1073741823, anywhere.maxPlayedPosInSec);
        assertEquals(0, anywhere.minPlayedPosInSec);

        // internalSec 10 keeps backward seeks but caps forward ones at the 60 s start.
        ObservableVideoView played = play(10).m_videoPlayerView;
        assertTrue(!MainActivity.s_canSeekAfterUnPlayed && MainActivity.s_canSeekBeforeStart);
        assertEquals(60, played.maxPlayedPosInSec);
        assertEquals(0, played.minPlayedPosInSec);

        // internalSec 0 also blocks going back: the minimum is 58, two seconds before the start of
        // 60.
        ObservableVideoView fromStart = play(0).m_videoPlayerView;
        assertFalse(MainActivity.s_canSeekAfterUnPlayed || MainActivity.s_canSeekBeforeStart);
        assertEquals(60, fromStart.maxPlayedPosInSec);
        assertEquals(58, fromStart.minPlayedPosInSec);
    }

    @Test
    public void videoViewRefusesSeeksOutsideItsLimitsAndDefersTheRest() {
        ObservableVideoView view = new ObservableVideoView(RuntimeEnvironment.getApplication());
        ShadowVideoView player = shadowOf(view);
        player.setDuration(100000);
        view.maxPlayedPosInSec = 30;
        // The limits are 12 to 30 s with a 100 s duration. 31 s is over the max and 9 s under the
        // min; once the max is raised, 101 s is past the end. None of them sets a target.
        view.SetMinSeek(12);

        view.seekTo(31000);
        view.seekTo(9000);
        assertEquals(0, view.seekToPostionInMs);
        view.maxPlayedPosInSec = 200;
        view.seekTo(101000);
        assertEquals(0, view.seekToPostionInMs);

        // 30999 ms is still within second 30, so it passes. The view reports the target at once,
        // but the media player only moves after the delay, seen after 301 ms of looper time.
        view.seekTo(30999);
        assertEquals(30999, view.getCurrentPosition());
        assertEquals(0, (int) ReflectionHelpers.getField(player, "currentPosition"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(301));
        assertEquals(30999, view.getCurrentPosition());
        assertEquals(30999, (int) ReflectionHelpers.getField(player, "currentPosition"));

        view.maxPlayedPosInSec = 30;
        // From a limit of 30, 45 is accepted and 66 refused, which leaves the limit at 45.
        assertTrue(view.SetMaxSeek(45));
        assertFalse(view.SetMaxSeek(66));
        assertEquals(45, view.maxPlayedPosInSec);
    }

    @Test
    public void aJumpOfOver20SecondsPastThePlayedStopsPlayback() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.PlayUrl("", "/sdcard/lesson.mp4", 0, 600, "", "", "", "", "", "", 10);
        PlayerActivity player = TestServer.launchStarted(main, PlayerActivity.class);
        try {
            assertTrue(TestServer.runUntil(() -> player.m_videoPlayerView.isPlaying(), 6000));
            // 21 s from a start of 0 is more than 20 s beyond anything played.
            ReflectionHelpers.setField(shadowOf(player.m_videoPlayerView), "currentPosition", 21000);
            assertTrue(TestServer.runUntil(() -> !player.m_videoPlayerView.isPlaying(), 3000));
            assertEquals(ShadowVideoView.STOP, shadowOf(player.m_videoPlayerView).getCurrentVideoState());
            assertTrue(TestServer.runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 1000));
            AlertDialog blocking = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(blocking.isShowing());
            assertEquals("", MainActivity.s_internalCallback);
        } finally {
            player.timer.cancel();
        }
    }
}
