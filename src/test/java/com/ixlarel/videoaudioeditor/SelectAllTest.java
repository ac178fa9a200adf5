/*
 * Checks that toggleAllSelectedItem on each of five list adapters selects every item of a
 * three-item list in which only the last starts selected. For the audio adapter it also checks
 * that a second toggle, made when all are selected, clears them all. Selection is read back from
 * the Media objects, so each adapter has to change the objects in the list it was given.
 */
package com.ixlarel.videoaudioeditor;

import static org.junit.Assert.assertEquals;

import com.ixlarel.videoaudioeditor.fileexplorer.model.Media;
import com.ixlarel.videoaudioeditor.ui.adapter.AudioAdapter;
import com.ixlarel.videoaudioeditor.ui.adapter.MediaSelectMergeAdapter;
import com.ixlarel.videoaudioeditor.ui.adapter.MyStudioVideoAdapter;
import com.ixlarel.videoaudioeditor.ui.adapter.PictureVideoAdapter;
import com.ixlarel.videoaudioeditor.ui.adapter.SelectedMediaAdapter;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Select all in every list: all end selected unless all already were, which clears them. */
public class SelectAllTest extends AppTestBase {

    /**
     * Passed for both Function1 arguments of every adapter constructor; it ignores its item and
     * returns Unit, as the Kotlin function type needs.
     */
    private static final Function1<Object, Unit> NONE = item -> Unit.INSTANCE;

    /** Three items of which only the last is selected. */
    private static List<Media> lastOnlySelected() {
        List<Media> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            list.add(new Media(null, new File("m" + i), "m" + i, 1, 1, 1, true));
        }
        // A mixed start tells the two behaviours apart: an adapter that flipped each item would
        // give xx-, not the expected xxx.
        list.get(2).setSelected(true);
        return list;
    }

    private static String states(List<Media> list) {
        StringBuilder out = new StringBuilder();
        for (Media media : list) {
            // Gives x for selected and - for not, in list order, so the starting list reads --x.
            out.append(media.isSelected() ? 'x' : '-');
        }
        return out.toString();
    }

    private static void selectsAll(Consumer<List<Media>> selectAll) {
        List<Media> list = lastOnlySelected();
        selectAll.accept(list);
        assertEquals("xxx", states(list));
    }

    @Test
    public void selectAllSelectsEveryItemUnlessAllWereSelected() {
        List<Media> audio = lastOnlySelected();
        AudioAdapter audioAdapter = new AudioAdapter(app, audio, NONE, NONE);
        audioAdapter.toggleAllSelectedItem();
        assertEquals("xxx", states(audio));
        // All three are selected now, so the same call must clear every one instead.
        audioAdapter.toggleAllSelectedItem();
        assertEquals("---", states(audio));

        // The other four adapters are checked only on the first toggle, from the --x start to xxx.
        selectsAll(list -> new MediaSelectMergeAdapter(app, list, NONE, NONE).toggleAllSelectedItem());
        selectsAll(list -> new MyStudioVideoAdapter(app, list, NONE, NONE).toggleAllSelectedItem());
        selectsAll(list -> new PictureVideoAdapter(app, list, NONE, NONE).toggleAllSelectedItem());
        selectsAll(list -> new SelectedMediaAdapter(app, list, NONE, NONE).toggleAllSelectedItem());
    }
}
