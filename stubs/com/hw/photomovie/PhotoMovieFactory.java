/*
 * Stand-in for the PhotoMovie library (com.hw.photomovie), a GL renderer no registry here serves.
 * Plain stand-in: it draws nothing; it builds a movie of pictures with a transition.
 */
package com.hw.photomovie;

import com.hw.photomovie.model.PhotoSource;

public class PhotoMovieFactory {
    public enum PhotoMovieType {
        HORIZONTAL_TRANS, VERTICAL_TRANS, WINDOW, GRADIENT, SCALE_TRANS, THAW, SCALE
    }

    public static PhotoMovie<Object> generatePhotoMovie(PhotoSource photoSource, PhotoMovieType type) {
        return new PhotoMovie<>(photoSource, type);
    }
}
