/*
 * Starts the activity's PhotoMoviePlayer once preparation finishes, reaching it through the
 * callback's activity; preparation errors are only logged and progress updates are ignored.
 */
package com.ixlarel.videoaudioeditor.ui

import com.hw.photomovie.PhotoMoviePlayer
import com.hw.photomovie.util.MLog

class TransferPreparedListener(private val callback: TransferCallbackLambda) : PhotoMoviePlayer.OnPreparedListener {

    override fun onPreparing(moviePlayer: PhotoMoviePlayer, progress: Float) {
    }

    override fun onError(moviePlayer: PhotoMoviePlayer) {
        MLog.i(callback.activity.TAG, "onPrepare onPrepare error")
    }

    override fun onPrepared(moviePlayer: PhotoMoviePlayer, prepared: Int, total: Int) {
        // The start call goes through runOnUiThread, so it runs on the activity's main thread
        // whichever thread delivers onPrepared.
        callback.activity.getActivity().runOnUiThread(object : Runnable {
            override fun run() {
                callback.activity.mPhotoMoviePlayer.start()
            }
        })

    }
}
