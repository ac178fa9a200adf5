/*
 * Drives the audio features through real screens: recording from the home screen, cutting a track
 * opened through the cutter, a failed cut, the picker's result, and opening the alternative
 * trimmer. Input audio is made with ffmpeg before the screens open. Outputs are checked in the
 * app's audio folder by ffprobe duration and by MediaStore row count.
 */
package com.ixlarel.videoaudioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.widget.Button;
import android.widget.EditText;

import com.deep.videotrimmer.utils.FileUtils;
import com.ixlarel.videoaudioeditor.ui.AudioSelectActivity;
import com.ixlarel.videoaudioeditor.ui.AudioTrimmerActivity;
import com.ixlarel.videoaudioeditor.ui.AudioTrimmerActivityAlternative;
import com.ixlarel.videoaudioeditor.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

public class AudioJobsTest extends AppTestBase {

    @Test
    public void recordsFromTheMicrophoneIntoTheAudioFolder() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.recordAudio).performClick();
        // nextStarted gives the intent the recordAudio tap started; starting it opens the
        // recorder.
        AudioTrimmerActivity recorder = start(AudioTrimmerActivity.class, nextStarted(main));
        Button record = recorder.findViewById(R.id.btn_record);
        record.performClick();
        // The recorder lives in the private mRecorder field and is read by reflection to reach its
        // shadow's audio source, output path and state.
        Field field = AudioTrimmerActivity.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder shadow = shadowOf((MediaRecorder) field.get(recorder));
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        File file = new File(shadow.getOutputPath());
        // The recording goes straight into the folder FileUtils.getAppAudioDirectory returns.
        assertEquals(FileUtils.getAppAudioDirectory(app), file.getParentFile());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        // While recording, the same button shows the stop text.
        assertEquals(app.getString(R.string.action_stop), record.getText().toString());

        makeAudio(file, 1); // what the microphone would have written; Robolectric's recorder writes nothing
        // The second tap stops recording: the label goes back, the recorder is released and the
        // file gets exactly one MediaStore audio row.
        record.performClick();
        assertEquals(app.getString(R.string.action_record), record.getText().toString());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(1, audioRows(file));
    }

    /** Opens the cutter from home, taps the only track and returns the trimmer it opens. */
    private AudioTrimmerActivity openAudioTrimmer() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.trimAudio).performClick();
        AudioSelectActivity cutter = start(AudioSelectActivity.class, nextStarted(main));
        // rows waits for exactly one track, so the test's audio folder must hold a single file.
        // The cutter starts the trimmer for a result, so its intent is read from
        // getNextStartedActivityForResult.
        rows(cutter, R.id.rv_audios, 1).getChildAt(0).performClick();
        Intent trim = shadowOf(cutter).getNextStartedActivityForResult().intent;
        return start(AudioTrimmerActivity.class, trim);
    }

    @Test
    public void trimsTheChosenPartIntoTheAudioFolder() throws Exception {
        // An 8 second track leaves room for the 1 to 4 cut below.
        makeAudio(external("Music/long.mp3"), 8);
        AudioTrimmerActivity trimmer = openAudioTrimmer();
        ((EditText) trimmer.findViewById(R.id.edt_start)).setText("1");
        ((EditText) trimmer.findViewById(R.id.edt_end)).setText("4");
        // Start 1 and end 4 give a 3 second cut, checked below within 0.2 s.
        trimmer.findViewById(R.id.btn_save).performClick();
        // The save completes asynchronously; waitFor runs the looper until the screen finishes
        // itself.
        waitFor(trimmer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        // The cut is found by its trimmed_ prefix in the audio folder, and it is also indexed once
        // in MediaStore.
        File[] cut = FileUtils.getAppAudioDirectory(app).listFiles((dir, name) -> name.startsWith("trimmed_"));
        assertEquals(3.0, durationOf(cut[0]), 0.2);
        assertEquals(1, audioRows(cut[0]));
    }

    @Test
    public void failedAudioTrimSaysSoAndWritesNothing() throws Exception {
        File broken = makeAudio(external("Music/broken.mp3"), 1);
        AudioTrimmerActivity trimmer = openAudioTrimmer();
        // The file is overwritten only after the trimmer has opened on it, so it is the cut itself
        // that meets unreadable input.
        java.nio.file.Files.write(broken.toPath(), "not audio".getBytes());
        trimmer.findViewById(R.id.btn_save).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Failure shows msg_trim_failed, keeps the screen open and leaves the audio folder empty.
        assertEquals(app.getString(R.string.msg_trim_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(trimmer.isFinishing());
        assertEquals(0, FileUtils.getAppAudioDirectory(app).listFiles().length);
    }

    @Test
    public void pickerReturnsTheTappedTracksPath() throws Exception {
        File song = makeAudio(external("Music/song.m4a"), 1);
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The companion helper starts the picker for a result from a plain activity; that recorded
        // intent is then used to open the picker.
        AudioSelectActivity.Companion.intent(caller, AppConstantsKt.RC_SELECT_AUDIO);
        AudioSelectActivity picker = start(AudioSelectActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent);
        rows(picker, R.id.rv_audios, 1).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The reply carries the track's absolute path under EXTRA_AUDIO_URI, and the picker
        // finishes itself.
        assertEquals(song.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra(AppConstantsKt.EXTRA_AUDIO_URI));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void alternativeTrimmerOpensForAResult() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        AudioTrimmerActivityAlternative.Companion.intent(caller, AppConstantsKt.RC_AUDIO_TRIM);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        AudioTrimmerActivityAlternative screen = start(AudioTrimmerActivityAlternative.class, started);
        // Only checks that the screen opened from the helper's intent comes up shown.
        assertTrue(screen.getWindow().getDecorView().isShown());
    }
}
