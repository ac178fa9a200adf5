/*
 * Hands the context and Uri to FileUtils.getPath and returns the path string it gives back
 * unchanged.
 */
package com.ixlarel.videoaudioeditor.utils;

import android.content.Context;
import android.net.Uri;

import com.deep.videotrimmer.utils.FileUtils;

public class RealPathUtil {

    public static String getPathFromUri(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }
}
