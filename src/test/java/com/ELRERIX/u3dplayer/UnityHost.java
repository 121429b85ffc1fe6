/*
 * Runs one scripted session taken from system properties and prints what the screen ends up
 * showing. run() sets up MainActivity and then either shows an M3U8Player in it, or calls a
 * MainActivity method by reflection and builds the activity that call started for a result. It
 * then fires surfaceCreated on the SurfaceViews that are not VideoViews. Its loop advances the
 * main looper in 20 ms slices against the wall clock and, at each whole second, feeds play() and
 * the due steps to act(). print() then walks the tree through views() and reports the latest
 * dialog, any pending picker intent and the static file fields.
 */
package com.ELRERIX.u3dplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does Unity's part under Robolectric. It launches MainActivity, makes the call named by
 * -Dcall with the arguments of -Dargs (split on '|'), launches the screen that the call started as
 * Android would, runs it for -Dseconds of real time and prints what it shows.
 * -Dcall=M3U8Player shows that view in MainActivity, given the playlist URL of -Dargs.
 * -Dduration=N plays a set video as a player would: prepared, one second a second, completed at N s.
 * -Dsteps="S:what,..." acts at second S: a view id is pressed; BACK is the back key; OK or OK=text
 * types text into the dialog shown and presses its OK button; pick=/path chooses that file.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity screen = main;
        // -Dcall has no default, so it must be given.
        if (System.getProperty("call").equals("M3U8Player")) {
            // The HLS view, shown in the game's activity and given the playlist URL of -Dargs.
            M3U8Player view = new M3U8Player(main);
            main.setContentView(view);
            view.setVideoURI(Uri.parse(System.getProperty("args")));
        } else {
            call(main, System.getProperty("call"), System.getProperty("args", ""));
            // The call must have started an activity for a result; that intent, with its extras,
            // builds the next screen as Android would.
            Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
            screen = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                    .setup().get();
        }
        // VideoViews are left out; only other SurfaceViews, such as a camera preview, get
        // surfaceCreated by hand.
        for (SurfaceView view : views(screen.getWindow().getDecorView(), SurfaceView.class)) {
            if (!(view instanceof VideoView)) {
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
                    callback.surfaceCreated(view.getHolder());
            }
        }

        // A duration of 0 turns simulated playback off.
        int duration = Integer.getInteger("duration", 0);
        List<String> steps = new ArrayList<>();
        // An empty -Dsteps splits into one empty string, which this check drops.
        for (String step : System.getProperty("steps", "").split(","))
            if (!step.isEmpty()) steps.add(step);
        long begin = System.currentTimeMillis();
        // -Dseconds may be fractional: 2.5 gives a 2500 ms run, and 5 s is the default.
        long end = begin + (long) (Double.parseDouble(System.getProperty("seconds", "5")) * 1000);
        int second = 0;
        // Stops early once the screen is finishing, so a completed or exited screen ends the run.
        while (System.currentTimeMillis() < end && !screen.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            // Acts once per elapsed wall-clock second. For example, at 1.03 s second is still 0
            // and 1.03 s is at least 1 s, so second becomes 1 and its work runs; after that the
            // check skips until 2 s have passed.
            if (System.currentTimeMillis() - begin < 1000L * (second + 1))
                continue;
            second++;
            if (duration > 0)
                play(screen, duration);
            // Only the head of the list is checked, so steps run in the order given. Each step
            // whose second has come runs now, but a step listed after a later one waits for it.
            while (!steps.isEmpty() && Integer.parseInt(steps.get(0).split(":", 2)[0]) <= second)
                act(screen, steps.remove(0).split(":", 2)[1]);
        }
        // A final idle drains posted work so that print sees the settled state.
        shadowOf(Looper.getMainLooper()).idle();
        print(screen);
    }

    /** Calls MainActivity's public method by name, each argument parsed by its parameter's type. */
    static void call(MainActivity main, String name, String args) throws Exception {
        // The -1 limit keeps trailing empty arguments, so "a||" gives three values. An empty
        // -Dargs gives one empty value and so matches only one-parameter methods.
        String[] values = args.split("\\|", -1);
        for (Method method : MainActivity.class.getMethods()) {
            // Overloads are told apart only by argument count; the first public method with that
            // name and count is the one invoked.
            if (!method.getName().equals(name) || method.getParameterCount() != values.length)
                continue;
            Object[] parsed = new Object[values.length];
            for (int i = 0; i < values.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                // Only int and boxed Boolean parameters are converted; every other parameter
                // receives the raw string.
                parsed[i] = type == int.class ? (Object) Integer.parseInt(values[i])
                        : type == Boolean.class ? (Object) Boolean.parseBoolean(values[i]) : values[i];
            }
            method.invoke(main, parsed);
            return;
        }
        throw new IllegalArgumentException("no call " + name + " with " + values.length + " arguments");
    }

    /** One second of the media player: prepares a set video, moves it on while it plays, completes it. */
    static void play(Activity screen, int duration) {
        for (VideoView view : views(screen.getWindow().getDecorView(), VideoView.class)) {
            ShadowVideoView player = shadowOf(view);
            // Only views that were given a path or a URI are treated as set.
            if (player.getVideoPath() == null && player.getVideoURIString() == null)
                continue;
            // A zero duration marks an unprepared video, so this second sets the duration and
            // calls onPrepared. Later seconds move a started video on by 1000 ms.
            if (view.getDuration() == 0) {
                player.setDuration(duration * 1000);
                player.getOnPreparedListener().onPrepared(null);
            } else if (player.getCurrentVideoState() == ShadowVideoView.START) {
                // Clamped at the duration: with duration 3 the position goes 1000, 2000, 3000, and
                // completion fires on reaching 3000.
                int position = Math.min(duration * 1000, (int) ReflectionHelpers.getField(player, "currentPosition") + 1000);
                ReflectionHelpers.setField(player, "currentPosition", position);
                if (position == duration * 1000)
                    player.getOnCompletionListener().onCompletion(null);
            }
        }
    }

    static void act(Activity screen, String what) {
        System.out.println("step: " + what);
        if (what.equals("BACK")) {
            // BACK goes through onKeyDown, the way the activity receives the key.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else if (what.startsWith("OK")) {
            // OK acts on the latest dialog, which must be an AlertDialog. Each EditText in it gets
            // the text after OK=, or is cleared for a plain OK.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            for (EditText field : views(dialog.getWindow().getDecorView(), EditText.class))
                field.setText(what.startsWith("OK=") ? what.substring(3) : "");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (what.startsWith("pick=")) {
            // pick= answers the pending picker request with a file URI, the form MediaSelecter
            // reads directly.
            Intent chosen = new Intent().setData(Uri.fromFile(new File(what.substring(5))));
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, chosen);
        } else {
            // Any other step is a resource id name; for example, DONE presses R.id.DONE.
            screen.findViewById(screen.getResources().getIdentifier(what, "id", screen.getPackageName()))
                    .performClick();
        }
    }

    static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        for (View view : views(screen.getWindow().getDecorView(), View.class)) {
            // App resource ids carry 0x7f in their top 8 bits, so only the app's own ids are
            // listed by name; framework and generated ids are skipped.
            boolean named = view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f;
            // VideoViews are printed even without an id, under their class name.
            if (!named && !(view instanceof VideoView))
                continue;
            String line = "  " + (named ? screen.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName())
                    + (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
            if (view instanceof TextView)
                line += " \"" + ((TextView) view).getText() + "\"";
            if (view instanceof VideoView) {
                ShadowVideoView player = shadowOf((VideoView) view);
                line += " video=" + (player.getVideoURIString() != null ? player.getVideoURIString() : player.getVideoPath())
                        + " playing=" + ((VideoView) view).isPlaying() + " at " + ((VideoView) view).getCurrentPosition() + " ms";
            }
            if (view instanceof WebView)
                line += " loaded=" + shadowOf((WebView) view).getLastLoadedUrl()
                        + " javascript=" + ((WebView) view).getSettings().getJavaScriptEnabled();
            System.out.println(line);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("dialog: " + (dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getTitle() + " " + shadowOf((AlertDialog) dialog).getMessage()
                    : dialog.getClass().getSimpleName()));
        // The request is peeked, not taken, so printing does not consume it.
        Intent asked = shadowOf(screen).peekNextStartedActivityForResult() == null ? null
                : shadowOf(screen).peekNextStartedActivityForResult().intent;
        if (asked != null)
            System.out.println("asks Android: " + asked.getAction() + " type=" + asked.getType());
        // "(written)" marks a camera target that already exists on disk.
        System.out.println("s_SelectedFiles=" + MainActivity.s_SelectedFiles + " s_CameraURL=" + MainActivity.s_CameraURL
                + (MainActivity.s_CameraURL != null && new File(MainActivity.s_CameraURL).exists() ? " (written)" : ""));
    }

    /** The views of a type under root, root included, in layout order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The search is depth-first with the root first, so the list follows the layout tree.
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }
}
