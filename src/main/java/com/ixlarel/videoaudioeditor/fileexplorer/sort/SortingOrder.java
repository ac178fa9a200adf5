/*
 * Direction of a media sort; DESCENDING reverses the ascending comparator.
 */
package com.ixlarel.videoaudioeditor.fileexplorer.sort;

public enum SortingOrder {
    ASCENDING, DESCENDING
}
