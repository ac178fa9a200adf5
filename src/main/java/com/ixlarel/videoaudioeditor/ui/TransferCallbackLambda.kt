package com.ixlarel.videoaudioeditor.ui

import com.hw.photomovie.PhotoMovieFactory
import com.ixlarel.videoaudioeditor.widget.MovieTransferView
import com.ixlarel.videoaudioeditor.widget.TransferItem

/**
 * Applies the chosen transition: the movie is built again from the same pictures with the new
 * type, which saving also takes, and is restarted once prepared.
 */
class TransferCallbackLambda(val activity: VideoEditActivity) : MovieTransferView.TransferCallback {

    override fun onTransferSelect(item: TransferItem) {
        activity.mMovieType = item.type
        val player = activity.mPhotoMoviePlayer
        val photoSource = player.dataSource?.photoSource
        player.stop()
        player.setDataSource(PhotoMovieFactory.generatePhotoMovie(photoSource, item.type))
        player.setOnPreparedListener(TransferPreparedListener(this))
        player.prepare()
    }
}
