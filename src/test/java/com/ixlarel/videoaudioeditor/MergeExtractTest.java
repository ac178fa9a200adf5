/*
 * Exercises CreateMergeExtractVideoService, which runs the merge and audio-extract jobs that the
 * selection screens start. Each test opens a screen from home or directly, taps rows, and takes
 * the service intent the screen started. It then runs the service itself through a
 * ServiceController, because Robolectric only records started services. The checks cover the
 * foreground notification, the result notification, the files written into the app folders and the
 * screen's reaction. One test cancels through the notification's action, and one deletes and plays
 * tracks in the audio studio.
 */
package com.ixlarel.videoaudioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.deep.videotrimmer.utils.FileUtils;
import com.ixlarel.videoaudioeditor.service.CreateMergeExtractVideoService;
import com.ixlarel.videoaudioeditor.ui.AudioSelectActivity;
import com.ixlarel.videoaudioeditor.ui.MainActivity;
import com.ixlarel.videoaudioeditor.ui.MediaSelectMergingActivity;
import com.ixlarel.videoaudioeditor.ui.MyStudioActivity;
import com.ixlarel.videoaudioeditor.ui.VideoSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MergeExtractTest extends AppTestBase {

    private ServiceController<CreateMergeExtractVideoService> run(Intent intent) {
        // create followed by startCommand with flags 0 and start id 1 delivers the intent once.
        // The controller is returned so a test can send further commands.
        return Robolectric.buildService(CreateMergeExtractVideoService.class, intent).create().startCommand(0, 1);
    }

    /** The result notification the service left posted. */
    private Notification resultNotification() {
        // Takes the first notification the manager holds; after a finished job the tests expect
        // this to be the result notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    private static String target(android.app.PendingIntent pending) {
        // The class a PendingIntent would open, read from the intent Robolectric saved inside it.
        return shadowOf(pending).getSavedIntent().getComponent().getClassName();
    }

    private static File[] files(File folder, String prefix) {
        // listFiles returns null when the folder is missing, so callers index the array only after
        // a job has written into it.
        return folder.listFiles((dir, name) -> name.startsWith(prefix));
    }

    @Test
    public void mergesTheSelectedVideosAndOpensMyStudio() throws Exception {
        makeVideo(external("Movies/a.mp4"), 2, true);
        makeVideo(external("Movies/b.mp4"), 3, true);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.mergeVideo).performClick();
        ActivityController<MediaSelectMergingActivity> screen = launch(MediaSelectMergingActivity.class, nextStarted(main));
        MediaSelectMergingActivity merging = screen.get();
        RecyclerView list = rows(merging, R.id.rv_videos, 2);
        // The long press must report itself handled. Both rows are then tapped before merging.
        assertTrue(list.getChildAt(0).performLongClick());
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        merging.findViewById(R.id.fab_merge_videos).performClick();
        // The merge button starts the service, not an activity, and its intent carries both picked
        // videos as list_video.
        Intent job = shadowOf(merging).getNextStartedService();
        assertEquals(2, job.getParcelableArrayListExtra("list_video").size());
        screen.pause(); // the result still reaches the screen while it is paused

        // The service runs with the intent the screen left.
        ServiceController<CreateMergeExtractVideoService> service = run(job);
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        // While the job runs, the foreground notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), target(running.contentIntent));
        // The merge finishes asynchronously. waitFor runs the looper until the screen finishes,
        // and the start it left must be MyStudioActivity.
        waitFor(merging::isFinishing);
        assertEquals(MyStudioActivity.class.getName(), nextStarted(merging).getComponent().getClassName());
        File[] merged = files(FileUtils.getAppMainDirectory(app), "merged_");
        // Inputs of 2 s and 3 s give a merged file of 5 s within 0.3 s.
        assertEquals(5.0, durationOf(merged[0]), 0.3);
        // When done, the service stops itself and posts a success notification whose first action
        // opens MyStudioActivity.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Notification done = resultNotification();
        assertEquals(app.getString(R.string.msg_video_merging_success), shadowOf(done).getContentText());
        assertEquals(MyStudioActivity.class.getName(), target(done.actions[0].actionIntent));
    }

    @Test
    public void fewerThanTwoVideosAskForMore() throws Exception {
        makeVideo(external("Movies/a.mp4"), 1, false);
        MediaSelectMergingActivity merging = start(MediaSelectMergingActivity.class,
                new Intent(app, MediaSelectMergingActivity.class));
        rows(merging, R.id.rv_videos, 1).getChildAt(0).performClick();
        merging.findViewById(R.id.fab_merge_videos).performClick();
        assertEquals(app.getString(R.string.msg_please_select_more_than_two_videos), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the job the screen started until the service stops itself. */
    private void runToEnd(Activity screen) throws InterruptedException {
        // Runs the job the screen left, waits until the service stops itself, then idles so
        // anything it posted reaches the screen.
        CreateMergeExtractVideoService service = run(shadowOf(screen).getNextStartedService()).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        idle();
    }

    /** Taps the only video of the extract screen opened from home and returns the screen. */
    private ActivityController<VideoSelectActivity> tapToExtract() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.extractAudio).performClick();
        ActivityController<VideoSelectActivity> screen = launch(VideoSelectActivity.class, nextStarted(main));
        VideoSelectActivity select = screen.get();
        // Tapping the only video starts the extract job, and the loading group shows at once.
        rows(select, R.id.rv_vidoes, 1).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, select.findViewById(R.id.group_loading).getVisibility());
        return screen;
    }

    @Test
    public void extractsTheAudioIntoTheAudioFolderAndOpensTheAudioStudio() throws Exception {
        makeVideo(external("Movies/talk.mp4"), 3, true);
        ActivityController<VideoSelectActivity> screen = tapToExtract();
        VideoSelectActivity select = screen.pause().get(); // the result still reaches it while paused
        runToEnd(select);
        // After the job, loading is hidden. The audio_ file holds only an audio stream and is
        // indexed once in MediaStore.
        assertEquals(View.GONE, select.findViewById(R.id.group_loading).getVisibility());
        File[] audio = files(FileUtils.getAppAudioDirectory(app), "audio_");
        assertEquals("audio", ffprobe(audio[0], "stream=codec_type"));
        assertEquals(1, audioRows(audio[0]));
        Intent studio = nextStarted(select);
        // The screen opens the audio studio marked by extra_audio_studio, and the result
        // notification's first action targets AudioSelectActivity.
        assertTrue(studio.hasExtra("extra_audio_studio"));
        assertEquals(AudioSelectActivity.class.getName(), target(resultNotification().actions[0].actionIntent));
    }

    @Test
    public void videoWithoutAudioFailsAndSaysSo() throws Exception {
        // Made without the sine input, so the video has no audio stream to extract.
        makeVideo(external("Movies/silent.mp4"), 1, false);
        VideoSelectActivity select = tapToExtract().get();
        runToEnd(select);
        // The job reports msg_video_has_no_audio_stream, hides loading and leaves the audio folder
        // empty.
        assertEquals(app.getString(R.string.msg_video_has_no_audio_stream), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, select.findViewById(R.id.group_loading).getVisibility());
        assertEquals(0, FileUtils.getAppAudioDirectory(app).listFiles().length);
    }

    @Test
    public void cancelStopsTheJobAndLeavesNoFile() throws Exception {
        // A 60 second video keeps the extract running while the cancel command is sent.
        makeVideo(external("Movies/long.mp4"), 60, true);
        VideoSelectActivity select = tapToExtract().get();
        ServiceController<CreateMergeExtractVideoService> service = run(shadowOf(select).getNextStartedService());
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification's first action holds the cancel intent. It goes back to the
        // same service as a second command with start id 2.
        Intent cancel = shadowOf(running.actions[0].actionIntent).getSavedIntent();
        service.withIntent(cancel).startCommand(0, 2);
        // The service stops at once on cancel, a toast comes later, and the audio folder stays
        // empty.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(0, FileUtils.getAppAudioDirectory(app).listFiles().length);
    }

    @Test
    public void audioStudioDeletesOneAndPlaysTheRowsLeft() throws Exception {
        // Both tracks are written straight into the app's audio folder, which the studio lists.
        makeAudio(new File(FileUtils.getAppAudioDirectory(app), "one.mp3"), 2);
        makeAudio(new File(FileUtils.getAppAudioDirectory(app), "two.mp3"), 2);
        MyStudioActivity myStudio = start(MyStudioActivity.class, new Intent(app, MyStudioActivity.class));
        myStudio.findViewById(R.id.img_audio_gallary).performClick();
        AudioSelectActivity studio = start(AudioSelectActivity.class, nextStarted(myStudio));
        RecyclerView list = rows(studio, R.id.rv_audios, 2);
        // The first row's file is kept so its deletion can be checked after the row is gone.
        File song = studio.getMListAudioMedia().get(0).getFile();
        // In the row's dialog, the neutral button deletes: the file, its list row and its
        // MediaStore row all disappear.
        choose(list, 0, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(song.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, audioRows(song));
        // The positive button plays the first remaining track, and the first child of jcplayer
        // must show that track's name.
        choose(list, 0, AlertDialog.BUTTON_POSITIVE);
        TextView playing = (TextView) ((ViewGroup) studio.findViewById(R.id.jcplayer)).getChildAt(0);
        assertEquals(studio.getMListAudioMedia().get(0).getName(), playing.getText().toString());
    }
}
