/*
 * Stand-in for the PhotoMovie library (com.hw.photomovie), a GL renderer no registry here serves.
 * Plain stand-in: it draws nothing; a renderer holds the movie and the filter it would draw with.
 */
package com.hw.photomovie.render;

import com.hw.photomovie.PhotoMovie;
import com.hw.photomovie.filter.MovieFilter;

public class GLSurfaceMovieRenderer {
    private PhotoMovie<?> photoMovie;
    private MovieFilter movieFilter;

    protected GLSurfaceMovieRenderer() {
    }

    /** A renderer for recording, with the same filter as the given one. */
    public GLSurfaceMovieRenderer(GLSurfaceMovieRenderer base) {
        movieFilter = base == null ? null : base.movieFilter;
    }

    public void setPhotoMovie(PhotoMovie<?> photoMovie) {
        this.photoMovie = photoMovie;
    }

    public PhotoMovie<?> getPhotoMovie() {
        return photoMovie;
    }

    public void setMovieFilter(MovieFilter movieFilter) {
        this.movieFilter = movieFilter;
    }

    public MovieFilter getMovieFilter() {
        return movieFilter;
    }
}
