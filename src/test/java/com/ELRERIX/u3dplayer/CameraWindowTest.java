/*
 * Robolectric tests for CameraWindow. open() goes through MainActivity.ShowCamera, launches the
 * screen that call started, and fires surfaceCreated on the preview surface. The photo test clicks
 * Record twice and then replays the picture callback by reflection to check that the preview runs
 * again. The video test follows the Record label and the DONE visibility through start and stop,
 * and checks the recorder's output path.
 */
package com.ELRERIX.u3dplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraWindowTest {

    /** Starts the camera screen through MainActivity and creates its surface, as Android would. */
    static CameraWindow open(File file, boolean video) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.ShowCamera("拍摄", file.getPath(), video);
        CameraWindow window = TestServer.launchStarted(main, CameraWindow.class);
        SurfaceView surface = window.findViewById(R.id.surfaceview);
        // Robolectric's fake holder never announces a surface on its own, so each registered
        // callback is told directly, as Android would do once the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        return window;
    }

    @Test
    public void photoIsWrittenToCameraUrlThenDoneFinishes() throws Exception {
        File photo = new File(Files.createTempDirectory("camera").toFile(), "photo.jpg");
        CameraWindow window = open(photo, false);
        Button record = window.findViewById(R.id.Record);
        Button done = window.findViewById(R.id.DONE);

        // The first click sets the label checked below. The second must write the photo to the
        // path given to ShowCamera and reveal DONE.
        record.performClick();
        assertEquals("拍照", record.getText().toString());
        record.performClick();
        assertTrue(photo.exists());
        assertEquals(View.VISIBLE, done.getVisibility());
        // A device stops the preview for a shot; the next shot needs it running again.
        Camera camera = ReflectionHelpers.getField(window, "mCamera");
        // The preview is stopped by hand, so the assertion after the callback proves that the
        // callback itself restarted it.
        camera.stopPreview();
        // A one-byte payload is enough, because only the preview state is checked afterwards.
        ReflectionHelpers.<Camera.PictureCallback>getField(window, "mPicture").onPictureTaken(new byte[] {1}, camera);
        assertTrue(shadowOf(camera).isPreviewing());
        done.performClick();
        assertTrue(window.isFinishing());
    }

    @Test
    public void videoIsRecordedToCameraUrlBetweenStartAndStop() throws Exception {
        File clip = new File(Files.createTempDirectory("camera").toFile(), "clip.mp4");
        CameraWindow window = open(clip, true);
        Button record = window.findViewById(R.id.Record);
        Button done = window.findViewById(R.id.DONE);

        record.performClick();
        assertEquals("录像", record.getText().toString());
        // While recording, DONE is hidden and the recorder targets the same path that was given to
        // ShowCamera; stopping shows DONE again.
        record.performClick();
        assertEquals("停止", record.getText().toString());
        assertEquals(View.INVISIBLE, done.getVisibility());
        MediaRecorder recorder = ReflectionHelpers.getField(window, "mRecorder");
        assertEquals(clip.getPath(), shadowOf(recorder).getOutputPath());
        record.performClick();
        assertEquals("开始", record.getText().toString());
        assertEquals(View.VISIBLE, done.getVisibility());
    }
}
