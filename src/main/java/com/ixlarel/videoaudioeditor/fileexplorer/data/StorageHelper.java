package com.ixlarel.videoaudioeditor.fileexplorer.data;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

public class StorageHelper {

    /**
     * Deletes the file and its MediaStore row, so that no list shows it again.
     */
    public static boolean deleteFile(Context context, File file) {
        boolean deleted = file.delete();
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()});
        return deleted;
    }
}
