/*
 * The test classes extend this base, and setUpHost runs before each test. It stores the
 * Application, registers MediaStoreStandIn as the provider for the MediaStore authority, and
 * grants storage and microphone permissions. The media helpers run the ffmpeg and ffprobe programs
 * found on the machine's PATH and write real files under the external storage directory. Screen
 * helpers start activities through Robolectric. waitFor, rows and choose then run the main looper,
 * so work other threads post to it happens before assertions.
 */
package com.ixlarel.videoaudioeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaStoreStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the MediaStore stand-in, granted permissions, media made with ffmpeg,
 * and waiting for background work (Rx, ffmpeg) to reach the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AppTestBase {

    /**
     * Set again before each test by setUpHost; audioRows queries through its content resolver.
     */
    protected Application app;

    @Before
    public void setUpHost() {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        // From here on, queries to MediaStore URIs, such as the one in audioRows, reach
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Granted up front so screens pass their permission checks. Tests that need a refusal call
        // denyPermissions after this has run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    protected static File external(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Missing parent folders are created so ffmpeg can write the file. For example,
        // external("Music/long.mp3") creates Music under the external storage root.
        file.getParentFile().mkdirs();
        return file;
    }

    /** Runs ffmpeg on the machine with the given arguments and returns the output file. */
    protected static File ffmpeg(File output, String... args) throws Exception {
        // -v error limits ffmpeg's output to errors, and -y overwrites an existing file. The
        // caller's arguments follow, and the output path is added last.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(output.getAbsolutePath());
        // inheritIO sends ffmpeg's messages to the test console. A non-zero exit code fails the
        // test and shows the whole command.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new AssertionError("ffmpeg failed: " + command);
        }
        return output;
    }

    protected static File makeVideo(File output, int seconds, boolean withAudio) throws Exception {
        // The first input is lavfi's testsrc pattern at 160x120 and 25 frames a second, lasting
        // the given seconds. With audio, a 440 Hz sine wave of the same length becomes a second
        // input.
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=25:duration=" + seconds));
        if (withAudio) {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
        }
        // -shortest ends the output when the shorter input ends, and -pix_fmt yuv420p sets the
        // video pixel format.
        args.addAll(Arrays.asList("-pix_fmt", "yuv420p", "-shortest"));
        return ffmpeg(output, args.toArray(new String[0]));
    }

    protected static File makeAudio(File output, int seconds) throws Exception {
        return ffmpeg(output, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
    }

    protected static File makePicture(File output, String color) throws Exception {
        // Writes a single frame of solid colour; the image format follows the output file's
        // extension.
        return ffmpeg(output, "-f", "lavfi", "-i", "color=c=" + color + ":size=160x120", "-frames:v", "1");
    }

    /** What ffprobe says of a file: "duration" in seconds, or the stream types it holds. */
    protected static String ffprobe(File file, String entries) throws Exception {
        // csv=p=0 prints bare values, one per line. A file whose streams are video then audio
        // answers stream=codec_type with two lines, which the loop joins into "video audio".
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "csv=p=0", file.getAbsolutePath()).start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            out.append(line.trim()).append(' ');
        }
        // The output is read to its end before waitFor, so ffprobe cannot block on a full pipe.
        process.waitFor();
        return out.toString().trim();
    }

    protected static double durationOf(File file) throws Exception {
        // Parses the one duration value, so "3.000000" becomes 3.0. An empty reply throws
        // NumberFormatException.
        return Double.parseDouble(ffprobe(file, "format=duration"));
    }

    /** Lets background threads post to the main thread until the condition holds (60 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so it returns at once if it already holds. Each later
        // pass sleeps 20 ms and then idles the main looper, running whatever other threads posted.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** How many MediaStore audio rows hold the file. */
    protected int audioRows(File file) {
        // Matches rows whose DATA column equals the absolute path: 0 means the file is not
        // indexed, 1 means it is indexed once.
        try (android.database.Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null)) {
            return row.getCount();
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Same as launch, but hands back only the activity.
        return launch(type, intent).get();
    }

    /** Starts a screen and keeps its controller, to pause it. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and becoming visible, so its
        // views can be found and clicked.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits for a list to show count rows and lays them out. */
    protected static RecyclerView rows(Activity activity, int id, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        // Lists fill from background work, so the adapter count is polled until it matches.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        // A RecyclerView creates child views only after measure and layout. The fixed exact size
        // makes getChildAt return the rows the tests tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Taps a row and, in the dialog it opens, the given button. */
    protected static void choose(RecyclerView list, int position, int button) {
        list.getChildAt(position).performClick();
        // Idling after the row click lets the dialog appear; idling after the button click runs
        // its handler and whatever that posts.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    protected static Intent nextStarted(Activity activity) {
        // Robolectric records started activities without launching them. Each call removes and
        // returns the oldest one, so repeated calls walk the starts in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void idle() {
        // Runs the tasks already queued on the main looper.
        ShadowLooper.idleMainLooper();
    }
}
