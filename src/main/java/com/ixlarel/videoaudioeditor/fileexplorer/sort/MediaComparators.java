/*
 * Builds the comparator that media lists sort with, which always orders by dateModified.
 */
package com.ixlarel.videoaudioeditor.fileexplorer.sort;

import com.ixlarel.videoaudioeditor.fileexplorer.model.Media;

import java.util.Collections;
import java.util.Comparator;

public class MediaComparators {

    /**
     * Orders media by their modification date, newest first for DESCENDING.
     */
    public static Comparator<Media> getComparator(SortingMode mode, SortingOrder order) {
        Comparator<Media> byDate = new Comparator<Media>() {
            @Override
            public int compare(Media first, Media second) {
                return Long.compare(first.getDateModified(), second.getDateModified());
            }
        };
        // Collections.reverseOrder flips the date order, so dates 100 and 200 sort as 200, 100 for
        // DESCENDING and as 100, 200 otherwise; equal dates compare as 0.
        return order == SortingOrder.DESCENDING ? Collections.reverseOrder(byDate) : byDate;
    }
}
