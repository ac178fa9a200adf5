package com.ixlarel.videoaudioeditor.utils;

import java.util.Locale;

public class TimeUtil {

    /**
     * A duration in milliseconds as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String getDurationBreakdown(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
