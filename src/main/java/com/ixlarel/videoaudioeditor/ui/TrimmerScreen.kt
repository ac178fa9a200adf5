package com.ixlarel.videoaudioeditor.ui

import android.app.Activity

import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.utils.CommonUtils
import com.ixlarel.videoaudioeditor.utils.MediaCutter

import kotlinx.android.synthetic.main.activity_trimmer.*

import java.io.File

/**
 * Save on a trimmer screen: cuts the input between its start and end fields into a new file of the
 * folder, with the input's extension. Save stays off while ffmpeg runs; a failure says so and
 * lets the user try again, a success hands the new file to onSaved.
 */
fun Activity.trimInto(folder: File, input: String, onSaved: (File) -> Unit) {
    btn_save.isEnabled = false
    val output = MediaCutter.outputFile(folder, "trimmed", input.substringAfterLast('.', "mp4"))
    MediaCutter.cut(this, input, edt_start.text.toString(), edt_end.text.toString(), output) { success ->
        if (success) {
            onSaved(output)
        } else {
            btn_save.isEnabled = true
            CommonUtils.showToast(this, getString(R.string.msg_trim_failed))
        }
    }
}
