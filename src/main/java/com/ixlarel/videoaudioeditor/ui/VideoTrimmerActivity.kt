package com.ixlarel.videoaudioeditor.ui

import android.app.Activity
import android.os.Bundle

import com.deep.videotrimmer.utils.FileUtils
import com.ixlarel.videoaudioeditor.BaseActivity
import com.ixlarel.videoaudioeditor.EXTRA_DURATION
import com.ixlarel.videoaudioeditor.EXTRA_VIDEO_PATH
import com.ixlarel.videoaudioeditor.R

import kotlinx.android.synthetic.main.activity_trimmer.*

import java.io.File

/**
 * Cuts the video of EXTRA_VIDEO_PATH between the start and end the user gives, in seconds, into the
 * app's main folder, and returns RESULT_OK; Cancel returns without a file.
 */
class VideoTrimmerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trimmer)
        val path = intent.getStringExtra(EXTRA_VIDEO_PATH) ?: ""
        txt_media_name.text = File(path).name
        edt_start.setText("0")
        edt_end.setText((intent.getLongExtra(EXTRA_DURATION, 0) / 1000.0).toString())
        btn_cancel.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        btn_save.setOnClickListener {
            trimInto(FileUtils.getAppMainDirectory(this), path) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
