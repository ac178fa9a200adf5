package com.ixlarel.videoaudioeditor.fileexplorer.filter;

/**
 * The kind of media an album lists.
 */
public enum FilterMode {
    IMAGES, VIDEO, AUDIO
}
