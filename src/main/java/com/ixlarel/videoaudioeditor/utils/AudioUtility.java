/*
 * Two helpers for audio the app writes: one registers a file with MediaStore, the other reads a
 * file's duration from its metadata.
 */
package com.ixlarel.videoaudioeditor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class AudioUtility {

    /**
     * Puts a new audio file of the app's into MediaStore, so the device's audio lists show it.
     */
    public static Uri notifyAudioSaved(Context context, String title, String path, long duration) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // lastModified is in milliseconds and MediaStore stores seconds, so 5000 becomes 5.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // Only a name ending in .mp3 is marked audio/mpeg; anything else, such as the recorder's
        // .m4a, is labelled audio/mp4.
        values.put(MediaStore.MediaColumns.MIME_TYPE, path.endsWith(".mp3") ? "audio/mpeg" : "audio/mp4");
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        // Returns the new row's URI, or null if the resolver does not insert it.
        return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The duration in milliseconds the file's header gives, or 0 when it can't be read.
     */
    public static long getDurationOfAudio(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata value is a decimal string of milliseconds. A missing value gives 0, and
            // a bad path or unreadable file throws a RuntimeException that also yields 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Failures in release are swallowed so they cannot replace the return value chosen
                // above.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
