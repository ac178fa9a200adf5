/*
 * One screen serves two modes, chosen by the intent. With EXTRA_RECORD_AUDIO it shows only a
 * record button that toggles a MediaRecorder. Otherwise it shows the Media's name and a start/end
 * range that Save passes to trimInto. Both paths end in saved, which registers the new file in
 * MediaStore with its header duration and shows a toast. A non-null mRecorder is the only sign
 * that a recording is running, and onDestroy stops it so leaving the screen does not leave the
 * recorder open.
 */
package com.ixlarel.videoaudioeditor.ui

import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.os.Bundle
import android.view.View

import com.deep.videotrimmer.utils.FileUtils
import com.ixlarel.videoaudioeditor.BaseActivity
import com.ixlarel.videoaudioeditor.EXTRA_MEDIA
import com.ixlarel.videoaudioeditor.EXTRA_RECORD_AUDIO
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.fileexplorer.model.Media
import com.ixlarel.videoaudioeditor.utils.AudioUtility
import com.ixlarel.videoaudioeditor.utils.CommonUtils
import com.ixlarel.videoaudioeditor.utils.MediaCutter
import com.ixlarel.videoaudioeditor.utils.RealPathUtil

import kotlinx.android.synthetic.main.activity_trimmer.*

import java.io.File

/**
 * Records audio from the microphone, or cuts the given audio between a start and an end; either
 * way the new file goes into the app's audio folder and into MediaStore.
 */
class AudioTrimmerActivity : BaseActivity() {

    private var mRecorder: MediaRecorder? = null
    private var mRecordFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trimmer)
        btn_cancel.setOnClickListener { finish() }
        if (intent.hasExtra(EXTRA_RECORD_AUDIO)) {
            txt_media_name.setText(R.string.title_record_audio)
            layout_range.visibility = View.GONE
            btn_save.visibility = View.GONE
            btn_record.visibility = View.VISIBLE
            btn_record.setOnClickListener { if (mRecorder == null) startRecording() else stopRecording() }
        } else {
            val media = intent.getParcelableExtra<Media>(EXTRA_MEDIA)!!
            txt_media_name.text = media.name
            edt_start.setText("0")
            // Media duration is in milliseconds and the field takes seconds, so 90500 ms shows as
            // "90.5".
            edt_end.setText((media.duration / 1000.0).toString())
            btn_save.setOnClickListener { trim(RealPathUtil.getPathFromUri(this, media.uri)) }
        }
    }

    private fun trim(path: String) {
        // The result becomes RESULT_OK and the screen closes only after a successful cut; on
        // failure, trimInto re-enables Save and the screen stays.
        trimInto(FileUtils.getAppAudioDirectory(this), path) { output ->
            saved(output)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun startRecording() {
        val file = MediaCutter.outputFile(FileUtils.getAppAudioDirectory(this), "record", "m4a")
        // MediaRecorder requires this order: source, output format, encoder and output file before
        // prepare, and prepare before start. Setting them in another order throws
        // IllegalStateException.
        val recorder = MediaRecorder()
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setOutputFile(file.absolutePath)
        recorder.prepare()
        recorder.start()
        // These fields are set only after start returns, so a throw above leaves mRecorder null.
        mRecorder = recorder
        mRecordFile = file
        btn_record.setText(R.string.action_stop)
    }

    private fun stopRecording() {
        // stop finalizes the file before release frees the recorder; clearing mRecorder makes the
        // next tap start a new recording.
        mRecorder?.stop()
        mRecorder?.release()
        mRecorder = null
        btn_record.setText(R.string.action_record)
        mRecordFile?.let { saved(it) }
    }

    private fun saved(file: File) {
        AudioUtility.notifyAudioSaved(this, file.nameWithoutExtension, file.absolutePath,
            AudioUtility.getDurationOfAudio(this, file.absolutePath))
        CommonUtils.showToast(this, getString(R.string.msg_audio_saved))
    }

    override fun onDestroy() {
        if (mRecorder != null) {
            stopRecording()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Started without asking for a result, because the record path never calls setResult.
         */
        fun intentRecordAudio(activity: Activity) {
            val intent = Intent(activity, AudioTrimmerActivity::class.java)
            intent.putExtra(EXTRA_RECORD_AUDIO, true)
            activity.startActivity(intent)
        }

        fun intent(activity: Activity, media: Media, requestCode: Int) {
            val intent = Intent(activity, AudioTrimmerActivity::class.java)
            intent.putExtra(EXTRA_MEDIA, media)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
