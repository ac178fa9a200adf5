package com.ixlarel.videoaudioeditor.ui

import com.hw.photomovie.PhotoMoviePlayer

/**
 * Starts the player that has just been prepared; posted to the UI thread.
 */
open class OnPreparedRunnable(private val moviePlayer: PhotoMoviePlayer) : Runnable {

    override fun run() {
        moviePlayer.start()
    }
}

/**
 * Starts the player once the picked photos are prepared.
 */
class OnPhotoPickPreparedRunnable(moviePlayer: PhotoMoviePlayer) : OnPreparedRunnable(moviePlayer)
