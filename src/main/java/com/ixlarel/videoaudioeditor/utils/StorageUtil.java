/*
 * Formats a byte count with 1024-based units, picking the largest unit the size reaches and
 * printing one decimal with Locale.US, so the separator is a dot on any device.
 */
package com.ixlarel.videoaudioeditor.utils;

import java.util.Locale;

public class StorageUtil {

    /**
     * A byte count as people read it: "512 B", "1.5 KB", "12.3 MB", "1.1 GB".
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        // Example: 1572864 is at least mb but below gb, so it prints 1572864 / 1048576 = 1.5 as
        // "1.5 MB". Anything under 1024, negatives included, falls through to plain bytes.
        if (size >= gb) {
            return String.format(Locale.US, "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            return String.format(Locale.US, "%.1f MB", (float) size / mb);
        } else if (size >= kb) {
            return String.format(Locale.US, "%.1f KB", (float) size / kb);
        }
        return size + " B";
    }
}
