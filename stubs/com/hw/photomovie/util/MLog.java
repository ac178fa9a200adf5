/*
 * Stand-in for the PhotoMovie library (com.hw.photomovie), a GL renderer no registry here serves.
 * Plain stand-in: it draws nothing; this is its logger.
 */
package com.hw.photomovie.util;

import android.util.Log;

public class MLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
