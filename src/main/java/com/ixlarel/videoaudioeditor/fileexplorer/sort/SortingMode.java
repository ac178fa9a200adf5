/*
 * The sort keys MediaComparators accepts; DATE is the only one.
 */
package com.ixlarel.videoaudioeditor.fileexplorer.sort;

public enum SortingMode {
    DATE
}
