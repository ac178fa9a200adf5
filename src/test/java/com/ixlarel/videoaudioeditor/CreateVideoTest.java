/*
 * Covers turning pictures into a movie. The test goes from the home screen's create-video action
 * into MediaSelectMergingActivity, then into VideoEditActivity with its PhotoMovie player.
 * Pictures are solid-colour PNGs made by ffmpeg. A save is followed until an AlertDialog appears,
 * and the written file is checked with ffprobe for its streams and length. Other tests feed a
 * picked track back into the editor as an activity result, and check that choices in the filter
 * and transition menus reach the renderer and the player.
 */
package com.ixlarel.videoaudioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.deep.videotrimmer.utils.FileUtils;
import com.hw.photomovie.PhotoMovieFactory;
import com.ixlarel.videoaudioeditor.ui.AudioSelectActivity;
import com.ixlarel.videoaudioeditor.ui.MainActivity;
import com.ixlarel.videoaudioeditor.ui.MediaSelectMergingActivity;
import com.ixlarel.videoaudioeditor.ui.VideoEditActivity;
import com.ixlarel.videoaudioeditor.widget.MovieFilterView;
import com.ixlarel.videoaudioeditor.widget.MovieTransferView;
import com.hw.photomovie.render.GLSurfaceMovieRenderer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

public class CreateVideoTest extends AppTestBase {

    /** Opens the picture picker from the home screen, picks the first count pictures, taps the button. */
    private MediaSelectMergingActivity pickPictures(int shown, int count) throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.createvideo).performClick();
        MediaSelectMergingActivity picker = start(MediaSelectMergingActivity.class, nextStarted(main));
        // shown is the number of rows to wait for. The first count rows are tapped, which selects
        // them for the merge button.
        RecyclerView list = rows(picker, R.id.rv_videos, shown);
        for (int i = 0; i < count; i++) {
            list.getChildAt(i).performClick();
        }
        // With enough pictures picked this starts the editor; with fewer than two it only shows a
        // toast.
        picker.findViewById(R.id.fab_merge_videos).performClick();
        return picker;
    }

    private VideoEditActivity openEditor() throws Exception {
        makePicture(external("Pictures/red.png"), "red");
        makePicture(external("Pictures/blue.png"), "blue");
        makePicture(external("Pictures/green.png"), "green");
        // Three pictures are listed and the first two are picked, so the editor's list_video extra
        // holds two entries.
        MediaSelectMergingActivity picker = pickPictures(3, 2);
        Intent edit = nextStarted(picker);
        assertEquals(2, edit.getParcelableArrayListExtra("list_video").size());
        return start(VideoEditActivity.class, edit);
    }

    private static File saveAndWait(VideoEditActivity editor) throws InterruptedException {
        editor.findViewById(R.id.movie_next).performClick();
        // The save finishes asynchronously. The test waits until the latest dialog is an
        // AlertDialog, then reads the editor's output path.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return editor.getMOutPutFilePath();
    }

    @Test
    public void picturesBecomeASavedVideoAndCreateAnotherReopensThePicker() throws Exception {
        VideoEditActivity editor = openEditor();
        assertTrue(editor.mPhotoMoviePlayer.isPlaying());
        File movie = saveAndWait(editor);
        // The saved movie sits in the app's main folder, holds only a video stream, and lasts 4 s
        // within 0.3 s.
        assertEquals(FileUtils.getAppMainDirectory(app), movie.getParentFile());
        assertEquals("video", ffprobe(movie, "stream=codec_type"));
        assertEquals(4.0, durationOf(movie), 0.3);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle runs the positive button's handler, which has to start the picker again with
        // action_create_video set.
        idle();
        Intent again = nextStarted(editor);
        assertEquals(MediaSelectMergingActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.hasExtra("action_create_video"));
    }

    @Test
    public void fewerThanTwoPicturesAskForMore() throws Exception {
        makePicture(external("Pictures/only.png"), "red");
        // A single picture shown and picked is too few, so only the warning toast appears.
        pickPictures(1, 1);
        assertEquals(app.getString(R.string.msg_please_select_more_than_two_picture), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedMusicGoesIntoTheSavedVideo() throws Exception {
        File song = makeAudio(external("Music/song.mp3"), 6);
        VideoEditActivity editor = openEditor();
        // The music tap starts AudioSelectActivity for a result. Robolectric only records that
        // start, so the test opens the picker itself.
        editor.findViewById(R.id.movie_music_txt).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        AudioSelectActivity picker = start(AudioSelectActivity.class, pick);
        rows(picker, R.id.rv_audios, 1).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(song.getAbsolutePath(), result.getStringExtra("audio_uri"));

        // receiveResult replays the picker's reply to the editor's onActivityResult with the
        // original request. The song is therefore set before saving, and the saved file holds both
        // streams.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, result);
        File movie = saveAndWait(editor);
        assertEquals("video audio", ffprobe(movie, "stream=codec_type"));
    }

    /** The menu view of the given type, inflated from its stub on the edit screen. */
    private static ViewGroup menu(VideoEditActivity editor, Class<?> type) {
        // The menus are siblings of mBottomView in the same parent, so the right one is found
        // there by its class.
        ViewGroup screen = (ViewGroup) editor.findViewById(R.id.mBottomView).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (type.isInstance(screen.getChildAt(i))) {
                return (ViewGroup) screen.getChildAt(i);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Taps the item at the position of an open menu, then touches above the menu. */
    private static void chooseAndClose(VideoEditActivity editor, ViewGroup menu, int position) {
        // An open menu hides the bottom bar; closing it must show the bar again.
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.mBottomView).getVisibility());
        ((ViewGroup) menu.getChildAt(0)).getChildAt(position).performClick();
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain's last three values are x, y and meta state, so the touch lands at
        // (10, 0), the top edge of the window.
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.mBottomView).getVisibility());
    }

    @Test
    public void chosenFilterAndTransitionReachTheMovieAndATouchAboveClosesTheMenu() throws Exception {
        VideoEditActivity editor = openEditor();
        editor.findViewById(R.id.movie_filter_txt).performClick();
        // Filter entry 1 must set GRAY, read from the renderer in the private mMovieRenderer field
        // through reflection.
        chooseAndClose(editor, menu(editor, MovieFilterView.class), 1);
        Field renderer = VideoEditActivity.class.getDeclaredField("mMovieRenderer");
        renderer.setAccessible(true);
        assertEquals("GRAY", ((GLSurfaceMovieRenderer) renderer.get(editor)).getMovieFilter().getName());

        editor.findViewById(R.id.movie_transfer_txt).performClick();
        // Transition entry 1 must become VERTICAL_TRANS both on the editor and on the player's
        // data source, and the player keeps playing.
        chooseAndClose(editor, menu(editor, MovieTransferView.class), 1);
        assertEquals(PhotoMovieFactory.PhotoMovieType.VERTICAL_TRANS, editor.getMMovieType());
        assertEquals(PhotoMovieFactory.PhotoMovieType.VERTICAL_TRANS, editor.mPhotoMoviePlayer.getDataSource().getMovieType());
        assertTrue(editor.mPhotoMoviePlayer.isPlaying());
    }
}
