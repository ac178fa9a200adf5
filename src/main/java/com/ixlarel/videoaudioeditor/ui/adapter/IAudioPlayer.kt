package com.ixlarel.videoaudioeditor.ui.adapter

/**
 * What plays the rows of an AudioAdapter.
 */
interface IAudioPlayer
