/*
 * Stand-in for the FileUtils of the video-trimmer library (com.deep.videotrimmer), which no
 * registry here serves: a URI's file path, and the app's own folders on external storage.
 */
package com.deep.videotrimmer.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    private static final String MAIN_FOLDER = "VideoAudioEditor";
    private static final String AUDIO_FOLDER = "Audio";

    /**
     * The file path behind a file:// URI, or the MediaStore row's path behind a content:// one;
     * null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    public static File getAppMainDirectory(Context context) {
        return folder(new File(Environment.getExternalStorageDirectory(), MAIN_FOLDER));
    }

    public static File getAppAudioDirectory(Context context) {
        return folder(new File(getAppMainDirectory(context), AUDIO_FOLDER));
    }

    private static File folder(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
