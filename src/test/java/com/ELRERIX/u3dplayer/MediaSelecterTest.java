/*
 * Drives MediaSelecter twice through MainActivity.SelectFile. The first pass checks the
 * GET_CONTENT intent and its MIME type, answers with a file URI and expects that file's path in
 * s_SelectedFiles. The second pass answers with a cancel and no data and expects the field to read
 * empty. Each pass also expects the picker screen to be finishing.
 */
package com.ELRERIX.u3dplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MediaSelecterTest {
    @Test
    public void chosenFileLandsInSelectedFilesAndCancelLeavesItEmpty() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File video = File.createTempFile("chosen", ".mp4");

        main.SelectFile("video/*");
        MediaSelecter selecter = TestServer.launchStarted(main, MediaSelecter.class);
        ShadowActivity.IntentForResult asked = shadowOf(selecter).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        assertEquals("video/*", asked.intent.getType());
        // A file: URI takes MediaSelecter's direct branch, so no content provider query is
        // involved.
        shadowOf(selecter).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(video.getPath(), MainActivity.s_SelectedFiles);
        assertTrue(selecter.isFinishing());

        main.SelectFile("video/*");
        selecter = TestServer.launchStarted(main, MediaSelecter.class);
        shadowOf(selecter).receiveResult(shadowOf(selecter).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("", MainActivity.s_SelectedFiles);
        assertTrue(selecter.isFinishing());
    }
}
