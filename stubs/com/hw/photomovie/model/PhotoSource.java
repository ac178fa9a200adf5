/*
 * Stand-in for the PhotoMovie library (com.hw.photomovie), a GL renderer no registry here serves.
 * Plain stand-in: it draws nothing; the pictures of a movie, in order.
 */
package com.hw.photomovie.model;

import java.util.List;

public class PhotoSource {
    private final List<PhotoData> photoDataList;

    public PhotoSource(List<PhotoData> photoDataList) {
        this.photoDataList = photoDataList;
    }

    public List<PhotoData> getSourceData() {
        return photoDataList;
    }
}
