package com.ixlarel.videoaudioeditor.utils

import android.content.Context
import android.util.Log

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg

/**
 * Cuts the part between two times of a video or audio file into a new file through FFmpeg.
 */
object MediaCutter {

    val TAG = MediaCutter::class.java.simpleName

    /**
     * A new file in the folder, named with the prefix and the time, with the given extension.
     */
    fun outputFile(folder: File, prefix: String, extension: String): File {
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return File(folder, prefix + "_" + stamp + "." + extension)
    }

    /**
     * On failure the partial output is deleted. onDone runs on the main thread.
     */
    fun cut(context: Context, input: String, startSeconds: String, endSeconds: String, output: File,
            onDone: (Boolean) -> Unit) {
        val start = startSeconds.toDoubleOrNull() ?: 0.0
        val length = (endSeconds.toDoubleOrNull() ?: 0.0) - start
        val command = arrayOf("-ss", start.toString(), "-i", input, "-t", length.toString(), output.absolutePath)
        FFmpeg.getInstance(context).execute(command, object : ExecuteBinaryResponseHandler() {
            override fun onSuccess(message: String) {
                onDone(true)
            }

            override fun onFailure(message: String) {
                Log.d(TAG, "onFailure = $message")
                output.delete()
                onDone(false)
            }
        })
    }
}
