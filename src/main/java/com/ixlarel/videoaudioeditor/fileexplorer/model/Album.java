package com.ixlarel.videoaudioeditor.fileexplorer.model;

import com.ixlarel.videoaudioeditor.fileexplorer.filter.FilterMode;

/**
 * What a media list shows: a folder of the app's own (path) or, without a path, the whole device,
 * of the kind filterMode names.
 */
public class Album {

    private String path;
    private FilterMode filterMode = FilterMode.VIDEO;

    public static Album getEmptyAlbum() {
        return new Album();
    }

    public static Album getAllMediaAlbum() {
        return new Album();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public FilterMode getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(FilterMode filterMode) {
        this.filterMode = filterMode;
    }
}
