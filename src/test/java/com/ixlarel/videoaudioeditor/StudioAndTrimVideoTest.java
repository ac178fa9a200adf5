/*
 * Drives the app's screens under Robolectric, each started from the intent the screen before it
 * launched. The studio tests go from the main screen to the list of videos in the app's own
 * folder, where a row's dialog plays, shares or deletes a video. The trimmer tests go through
 * video selection into the trimmer, which either cuts part of a video into that folder or reports
 * a failure. Each test makes its video files before it opens the screens.
 */
package com.ixlarel.videoaudioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.deep.videotrimmer.utils.FileUtils;
import com.ixlarel.videoaudioeditor.ui.MainActivity;
import com.ixlarel.videoaudioeditor.ui.MyStudioActivity;
import com.ixlarel.videoaudioeditor.ui.VideoSelectActivity;
import com.ixlarel.videoaudioeditor.ui.VideoTrimmerActivity;
import com.ixlarel.videoaudioeditor.ui.player.PlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class StudioAndTrimVideoTest extends AppTestBase {

    /**
     * Starts the main screen, taps its myWork button and starts the studio with the intent that
     * tap launched. The tests make their videos before calling it.
     */
    private MyStudioActivity openStudio() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.myWork).performClick();
        return start(MyStudioActivity.class, nextStarted(main));
    }

    @Test
    public void studioListsTheAppsVideosAndPlaysOneWithNextThroughTheList() throws Exception {
        File folder = FileUtils.getAppMainDirectory(app);
        makeVideo(new File(folder, "one.mp4"), 2, false);
        makeVideo(new File(folder, "two.mp4"), 3, false);
        MyStudioActivity studio = openStudio();
        RecyclerView list = rows(studio, R.id.rv_videos_studio, 2);
        assertEquals(View.GONE, studio.findViewById(R.id.txt_no_video).getVisibility());
        TextView duration = list.getChildAt(0).findViewById(R.id.txt_duration);
        // Row 0 may hold either video, so the duration may read 0:02 or 0:03, for the 2- and
        // 3-second files.
        assertTrue(duration.getText().toString().matches("0:0[23]"));

        // The dialog's positive button starts the player with action VIEW_LIST, which lets next
        // move through the studio's videos.
        choose(list, 0, AlertDialog.BUTTON_POSITIVE);
        Intent play = nextStarted(studio);
        assertEquals("VIEW_LIST", play.getAction());
        PlayerActivity player = start(PlayerActivity.class, play);
        android.widget.VideoView video = player.findViewById(R.id.video_view);
        String first = shadowOf(video).getVideoPath();
        assertTrue(first.endsWith(".mp4"));
        player.findViewById(R.id.btn_next).performClick();
        // With two videos, next must load the other path, not the one that is already playing.
        assertFalse(first.equals(shadowOf(video).getVideoPath()));
    }

    @Test
    public void studioSaysNoVideoWhenTheFolderIsEmpty() throws Exception {
        MyStudioActivity studio = openStudio();
        // The empty label is polled with waitFor rather than checked once, because it may appear
        // only after the studio has started.
        waitFor(() -> studio.findViewById(R.id.txt_no_video).getVisibility() == View.VISIBLE);
    }

    @Test
    public void studioSharesThroughTheFileProviderAndDeletes() throws Exception {
        File video = makeVideo(new File(FileUtils.getAppMainDirectory(app), "clip.mp4"), 1, false);
        MyStudioActivity studio = openStudio();
        RecyclerView list = rows(studio, R.id.rv_videos_studio, 1);

        choose(list, 0, AlertDialog.BUTTON_NEGATIVE);
        Intent chooser = nextStarted(studio);
        // The negative button starts a chooser that wraps the share intent as EXTRA_INTENT. That
        // intent's stream URI must carry the app's FileProvider authority.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixlarel.videoaudioeditor.provider", stream.getAuthority());

        // The neutral button deletes: both the file on disk and the adapter's row must be gone.
        choose(list, 0, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(video.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private VideoTrimmerActivity openTrimmer(File video) throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.trimVedio).performClick();
        VideoSelectActivity select = start(VideoSelectActivity.class, nextStarted(main));
        // The select screen must list exactly one video, so only the video made for this test may
        // exist on external storage. Tapping it passes that file's absolute path as Video_path.
        rows(select, R.id.rv_vidoes, 1).getChildAt(0).performClick();
        Intent trim = nextStarted(select);
        assertEquals(video.getAbsolutePath(), trim.getStringExtra("Video_path"));
        return start(VideoTrimmerActivity.class, trim);
    }

    @Test
    public void trimCutsTheChosenPartIntoTheAppsFolder() throws Exception {
        File video = makeVideo(external("DCIM/holiday.mp4"), 5, true);
        VideoTrimmerActivity trimmer = openTrimmer(video);
        // The end field starts at the video's length, 5 seconds here, to within 0.2.
        assertEquals(5.0, Double.parseDouble(((EditText) trimmer.findViewById(R.id.edt_end)).getText().toString()), 0.2);
        ((EditText) trimmer.findViewById(R.id.edt_start)).setText("1");
        ((EditText) trimmer.findViewById(R.id.edt_end)).setText("3");
        // A cut from 1 to 3 should leave one trimmed_ file in the app folder and finish the
        // trimmer with RESULT_OK.
        trimmer.findViewById(R.id.btn_save).performClick();
        waitFor(trimmer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        File[] cut = FileUtils.getAppMainDirectory(app).listFiles((dir, name) -> name.startsWith("trimmed_"));
        assertEquals(1, cut.length);
        // The expected length is 3 - 1 = 2 seconds, allowing 0.2 either way.
        assertEquals(2.0, durationOf(cut[0]), 0.2);
    }

    @Test
    public void failedTrimSaysSoAndWritesNothing() throws Exception {
        File broken = external("DCIM/broken.mp4");
        makeVideo(broken, 1, false);
        VideoTrimmerActivity trimmer = openTrimmer(broken);
        // The file is overwritten only after the trimmer has opened it while it was still a valid
        // video, so only the save step meets the bad data.
        java.nio.file.Files.write(broken.toPath(), "not a video".getBytes());
        trimmer.findViewById(R.id.btn_save).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.msg_trim_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(trimmer.isFinishing());
        // No regular file may be left in the app folder at all, not just no trimmed_ file.
        assertEquals(0, FileUtils.getAppMainDirectory(app).listFiles(File::isFile).length);
    }
}
