/*
 * Tests M3U8Player against a local TestServer. The first test serves a three-segment playlist and
 * checks two things: the view stores it as media.m3u8 under the external cache's M3U8CachePath,
 * and it writes media2.m3u8 with each relative segment name prefixed by the playlist's directory
 * URL, which it then plays. The second test checks that polling runs about once a second, that a
 * repeated setVideoURI does not double it, and that it stops once the view leaves the window.
 */
package com.ELRERIX.u3dplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class M3U8PlayerTest {
    @Test
    public void cachesThePlaylistThenPlaysTheCachedCopy() throws Exception {
        String playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nseg0.ts\n#EXTINF:10.0,\nseg1.ts\n"
                + "#EXTINF:5.0,\nseg2.ts\n#EXT-X-ENDLIST\n";
        try (TestServer server = new TestServer()) {
            server.files.put("/hls/media.m3u8", playlist.getBytes("UTF-8"));
            M3U8Player player = new M3U8Player(RuntimeEnvironment.getApplication());
            try {
                player.setVideoURI(Uri.parse(server.url("/hls/media.m3u8")));
                assertTrue(TestServer.runUntil(player::isPlaying, 5000));
            } finally {
                // Cancels the player's timer even when the wait fails, so no tick outlives the
                // test.
                player.timer.cancel();
            }
            File dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "M3U8CachePath");
            assertEquals(playlist, new String(Files.readAllBytes(new File(dir, "media.m3u8").toPath()), "UTF-8"));
            String base = server.url("/hls/");
            assertEquals(playlist.replace("seg", base + "seg"),
                    new String(Files.readAllBytes(new File(dir, "media2.m3u8").toPath()), "UTF-8"));
            assertEquals(Uri.fromFile(new File(dir, "media2.m3u8")).toString(), shadowOf(player).getVideoURIString());
        }
    }

    @Test
    public void pollsOnceASecondUntilTheViewIsDetached() throws Exception {
        try (TestServer server = new TestServer()) {
            // A playlist with no segment yet, so that every tick reads it again.
            server.files.put("/live.m3u8", "#EXTM3U\n".getBytes("UTF-8"));
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            M3U8Player player = new M3U8Player(screen);
            screen.setContentView(player);
            player.setVideoURI(Uri.parse(server.url("/live.m3u8")));
            // The URI is set twice: if each call started its own polling, 2.5 s would bring more
            // than three requests.
            player.setVideoURI(Uri.parse(server.url("/live.m3u8")));
            Thread.sleep(2500);
            assertTrue(server.requests.size() <= 3);
            // Replacing the content detaches the player. After a short settle, the request count
            // must stay flat for two seconds.
            screen.setContentView(new View(screen));
            Thread.sleep(300);
            int polled = server.requests.size();
            Thread.sleep(2000);
            assertEquals(polled, server.requests.size());
        }
    }
}
