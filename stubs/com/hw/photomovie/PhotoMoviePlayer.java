/*
 * Stand-in for the PhotoMovie library (com.hw.photomovie), a GL renderer no registry here serves.
 * Plain stand-in: it draws nothing; the player keeps its movie and music, reports prepared and keeps its state.
 */
package com.hw.photomovie;

import android.content.Context;
import android.net.Uri;

import com.hw.photomovie.render.GLSurfaceMovieRenderer;
import com.hw.photomovie.timer.IMovieTimer;

public class PhotoMoviePlayer {
    private GLSurfaceMovieRenderer movieRenderer;
    private IMovieTimer.MovieListener movieListener;
    private OnPreparedListener onPreparedListener;
    private PhotoMovie<?> dataSource;
    private Uri music;
    private boolean prepared;
    private boolean playing;

    public interface OnPreparedListener {
        void onPreparing(PhotoMoviePlayer moviePlayer, float progress);

        void onPrepared(PhotoMoviePlayer moviePlayer, int prepared, int total);

        void onError(PhotoMoviePlayer moviePlayer);
    }

    public PhotoMoviePlayer(Context context) {
    }

    public void setMovieRenderer(GLSurfaceMovieRenderer movieRenderer) {
        this.movieRenderer = movieRenderer;
    }

    public void setMovieListener(IMovieTimer.MovieListener movieListener) {
        this.movieListener = movieListener;
    }

    /**
     * The loop flag is ignored here, while in the library it makes playback start over when the
     * movie ends.
     */
    public void setLoop(boolean loop) {
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setDataSource(PhotoMovie<?> photoMovie) {
        dataSource = photoMovie;
        prepared = false;
        if (movieRenderer != null) {
            movieRenderer.setPhotoMovie(photoMovie);
        }
    }

    public PhotoMovie<?> getDataSource() {
        return dataSource;
    }

    public void setMusic(Context context, Uri music) {
        this.music = music;
    }

    /**
     * The library loads the pictures in the background, but this stub reports every picture as
     * loaded at once, on the calling thread.
     */
    public void prepare() {
        if (dataSource == null) {
            onPreparedListener.onError(this);
            return;
        }
        int total = dataSource.getPhotoSource().getSourceData().size();
        onPreparedListener.onPreparing(this, 1f);
        prepared = true;
        onPreparedListener.onPrepared(this, total, total);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        if (prepared && !playing) {
            playing = true;
            if (movieListener != null) {
                movieListener.onMovieStarted();
            }
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            if (movieListener != null) {
                movieListener.onMoviedPaused();
            }
        }
    }

    public void stop() {
        playing = false;
        prepared = false;
    }
}
