/*
 * Plays a list of Media passed in the intent, starting at the given index, and steps through it
 * with the previous and next buttons. A missing list becomes an empty one, in which case nothing
 * plays.
 */
package com.ixlarel.videoaudioeditor.ui.player

import android.os.Bundle

import com.ixlarel.videoaudioeditor.BaseActivity
import com.ixlarel.videoaudioeditor.CURRENT_POSITION
import com.ixlarel.videoaudioeditor.LIST_STATUS
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.fileexplorer.model.Media

import kotlinx.android.synthetic.main.activity_player.*

/**
 * Plays the video at CURRENT_POSITION of LIST_STATUS, with previous and next through the list.
 */
class PlayerActivity : BaseActivity() {

    private var mList: ArrayList<Media> = ArrayList()
    private var mPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        mList = intent.getParcelableArrayListExtra(LIST_STATUS) ?: ArrayList()
        btn_previous.setOnClickListener { play(mPosition - 1) }
        btn_next.setOnClickListener { play(mPosition + 1) }
        play(intent.getIntExtra(CURRENT_POSITION, 0))
    }

    private fun play(position: Int) {
        // Out-of-range positions are ignored, so an empty list or a stale index changes nothing.
        // The buttons below are disabled at either end; for example, index 0 of 3 disables only
        // previous.
        if (position !in mList.indices) {
            return
        }
        mPosition = position
        val media = mList[position]
        txt_video_name.text = media.name
        video_view.setVideoPath(media.file.absolutePath)
        video_view.start()
        btn_previous.isEnabled = position > 0
        btn_next.isEnabled = position < mList.size - 1
    }
}
