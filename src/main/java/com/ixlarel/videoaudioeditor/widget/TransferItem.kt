/*
 * Holds the icon, label and PhotoMovieType of one MovieTransferView entry.
 */
package com.ixlarel.videoaudioeditor.widget

import com.hw.photomovie.PhotoMovieFactory

class TransferItem(val icon: Int, val name: String, val type: PhotoMovieFactory.PhotoMovieType)
