/*
 * Checks three things about MainActivity after setup: it records itself and the SDK level in its
 * static fields, it places a UnityPlayer as the first child of its content view, and pausing the
 * activity leaves that player's running flag set.
 */
package com.ELRERIX.u3dplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchShowsUnityAndKeepsItResumedWhenPaused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertSame(activity, MainActivity.s_CurrentActivity);
        assertEquals(Build.VERSION.SDK_INT, MainActivity.s_SDKVersion);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the Unity view sits at index 0; the cast fails the test otherwise.
        UnityPlayer player = (UnityPlayer) content.getChildAt(0);
        controller.pause();
        assertTrue(player.running);
    }
}
