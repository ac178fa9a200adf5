package com.ixlarel.videoaudioeditor.ui

import android.app.ProgressDialog

import com.hw.photomovie.record.GLMovieRecorder
import com.hw.photomovie.util.MLog
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.utils.CommonUtils

/**
 * Follows the recorder that saves the movie: the dialog shows its progress; when it ends the
 * dialog goes and the closing choices open, or the user is told that saving failed.
 */
class SaveVideoRecordListener(
    private val activity: VideoEditActivity,
    private val startTime: Long,
    private val progressDialog: ProgressDialog,
    recorder: GLMovieRecorder
) : GLMovieRecorder.OnRecordListener {

    override fun onRecordProgress(recordedDuration: Int, totalDuration: Int) {
        progressDialog.progress = recordedDuration * 100 / totalDuration
    }

    override fun onRecordFinish(success: Boolean) {
        MLog.i(activity.TAG, "record finished = $success in ${System.currentTimeMillis() - startTime} ms")
        progressDialog.dismiss()
        if (success) {
            CommonUtils.showToast(activity, activity.getString(R.string.msg_video_saved))
            activity.showDialogeShareCreateAnother()
        } else {
            CommonUtils.showToast(activity, activity.getString(R.string.msg_video_save_failed))
        }
    }
}
