/*
 * Turns MediaStore queries or folder listings into cold Observables of Media: nothing is read
 * until someone subscribes, then each item is emitted in turn, followed by onComplete.
 * getMediasFromStorage picks the source by whether the album has a path. A folder listing keeps
 * only files whose extension fits the mode. It takes durations from one MediaStore query for that
 * folder and falls back to each file's header. The MediaStore source is sorted newest first, while
 * the folder source keeps whatever order listFiles returns.
 */
package com.ixlarel.videoaudioeditor.fileexplorer.provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixlarel.videoaudioeditor.fileexplorer.filter.FilterMode;
import com.ixlarel.videoaudioeditor.fileexplorer.model.Album;
import com.ixlarel.videoaudioeditor.fileexplorer.model.Media;
import com.ixlarel.videoaudioeditor.utils.AudioUtility;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Lists media as Observables: the whole device's from MediaStore, or, for an album with a path,
 * the files in that folder of the app's own, so that what the app just wrote there shows at once.
 */
public class CPHelper {

    /**
     * These are compared against the lowercased text after a file's last dot, so "clip.MP4"
     * matches as "mp4".
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "mkv", "3gp", "webm", "mov", "avi");
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "amr", "flac");

    /**
     * Cursor columns are read by index, so this order matters: 0 id, 1 path, 2 name, 3 size, 4
     * date, with a duration column appended at 5 for video and audio.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED
    };

    public static Observable<Media> getMediasFromStorage(Context context, Album album) {
        if (album.getPath() != null) {
            return fromFolder(context, album.getPath(), album.getFilterMode());
        }
        return fromMediaStore(context, album.getFilterMode());
    }

    public static Observable<Media> getAllVideosFromStorage(Context context, Album album) {
        return fromMediaStore(context, FilterMode.VIDEO);
    }

    public static Observable<Media> getVideoMediaFromStorage(Context context, Album album) {
        return fromFolder(context, album.getPath(), FilterMode.VIDEO);
    }

    public static Observable<Media> getAudioMediaFromStorage(Context context, Album album) {
        return fromFolder(context, album.getPath(), FilterMode.AUDIO);
    }

    private static Uri contentUri(FilterMode mode) {
        switch (mode) {
            case IMAGES:
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case AUDIO:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            default:
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
    }

    private static Observable<Media> fromMediaStore(final Context context, final FilterMode mode) {
        return Observable.create((ObservableEmitter<Media> emitter) -> {
            Uri base = contentUri(mode);
            String[] projection = PROJECTION;
            if (mode != FilterMode.IMAGES) {
                // Copying leaves the shared PROJECTION array untouched for later calls; pictures
                // get no duration column, so index 5 is read only outside IMAGES.
                projection = Arrays.copyOf(PROJECTION, PROJECTION.length + 1);
                projection[PROJECTION.length] = MediaStore.Video.VideoColumns.DURATION;
            }
            try (Cursor cursor = context.getContentResolver().query(base, projection, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
                // A null cursor, which query can return, emits nothing and still completes. An
                // exception thrown here reaches the subscriber's onError through
                // Observable.create, and try-with-resources closes the cursor either way.
                while (cursor != null && cursor.moveToNext()) {
                    long duration = mode == FilterMode.IMAGES ? 0 : cursor.getLong(5);
                    // The item's URI is the table's base URI with the row id appended, so _ID 42
                    // ends in "/42".
                    emitter.onNext(new Media(ContentUris.withAppendedId(base, cursor.getLong(0)),
                            new File(cursor.getString(1)), cursor.getString(2), cursor.getLong(3),
                            cursor.getLong(4), duration, mode == FilterMode.VIDEO));
                }
            }
            emitter.onComplete();
        });
    }

    private static Observable<Media> fromFolder(final Context context, final String path, final FilterMode mode) {
        return Observable.create((ObservableEmitter<Media> emitter) -> {
            // listFiles returns null when the path is not a readable directory, and that case
            // lists nothing.
            File[] files = new File(path).listFiles();
            List<String> extensions = mode == FilterMode.AUDIO ? AUDIO_EXTENSIONS : VIDEO_EXTENSIONS;
            Map<String, Long> knownDurations = knownDurations(context, path, mode);
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName();
                // With no dot, lastIndexOf gives -1 and the whole name becomes the extension, so
                // "README" becomes "readme" and is skipped.
                String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
                if (file.isFile() && extensions.contains(extension)) {
                    // lastModified is in milliseconds; dividing by 1000 gives seconds, the unit of
                    // MediaStore's DATE_MODIFIED, so items from both sources compare alike when
                    // sorted.
                    emitter.onNext(new Media(Uri.fromFile(file), file, name, file.length(),
                            file.lastModified() / 1000, durationOf(context, file, knownDurations), mode == FilterMode.VIDEO));
                }
            }
            emitter.onComplete();
        });
    }

    /**
     * The durations MediaStore knows for the files of the folder, by path, in one query.
     */
    private static Map<String, Long> knownDurations(Context context, String path, FilterMode mode) {
        Map<String, Long> durations = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(contentUri(mode),
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.VideoColumns.DURATION},
                MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{path + File.separator + "%"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                durations.put(cursor.getString(0), cursor.getLong(1));
            }
        }
        return durations;
    }

    /**
     * The duration MediaStore knows for the file, else the one its own header gives.
     */
    private static long durationOf(Context context, File file, Map<String, Long> knownDurations) {
        Long known = knownDurations.get(file.getAbsolutePath());
        // A missing or non-positive MediaStore value, as for a file not yet scanned, falls back to
        // the file's header; that gives 0 if it cannot be read either.
        if (known != null && known > 0) {
            return known;
        }
        return AudioUtility.getDurationOfAudio(context, file.getAbsolutePath());
    }
}
