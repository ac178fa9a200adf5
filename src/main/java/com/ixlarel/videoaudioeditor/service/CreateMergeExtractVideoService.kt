/*
 * Runs FFmpeg jobs as a started foreground service: it either joins a list of videos into one MP4
 * or pulls the audio out of one video into an MP3. onStartCommand picks the job from the extras on
 * the Intent, shows an ongoing notification with a cancel action through startForeground, and then
 * runs FFmpeg without waiting for it. The job's callbacks delete partial output on failure, send a
 * local broadcast, turn the same notification into a result notification and stop the service for
 * their startId. The fields outputPath, ffTask, mBuilder and mNotificatioId hold only the latest
 * job, and both cancel and the result notifications read them.
 */
package com.ixlarel.videoaudioeditor.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ixlarel.videoaudioeditor.ACTION_CANCEL_MERGING
import com.ixlarel.videoaudioeditor.AUDIO_CREATED
import com.ixlarel.videoaudioeditor.AUDIO_EXTRACT_FAILED
import com.ixlarel.videoaudioeditor.EVENT_EXTRACT_AUDIO
import com.ixlarel.videoaudioeditor.EVENT_MERGE_VIDEO
import com.ixlarel.videoaudioeditor.EXTRA_AUDIO_STUDIO
import com.ixlarel.videoaudioeditor.EXTRA_EXTRACT_AUDIO
import com.ixlarel.videoaudioeditor.EXTRA_MEDIA
import com.ixlarel.videoaudioeditor.LIST_VIDEO
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.SELECTED_AUDIO
import com.ixlarel.videoaudioeditor.SERVICE_REQUEST_ID
import com.ixlarel.videoaudioeditor.START_APPLICATION
import com.ixlarel.videoaudioeditor.VIDEO_CREATED
import com.ixlarel.videoaudioeditor.VIDEO_CREATE_FAILED
import com.ixlarel.videoaudioeditor.fileexplorer.model.Media
import com.ixlarel.videoaudioeditor.ui.AudioSelectActivity
import com.ixlarel.videoaudioeditor.ui.MainActivity
import com.ixlarel.videoaudioeditor.ui.MyStudioActivity
import com.ixlarel.videoaudioeditor.utils.AudioUtility
import com.ixlarel.videoaudioeditor.utils.NotificationHelper
import com.ixlarel.videoaudioeditor.utils.RealPathUtil
import com.deep.videotrimmer.utils.FileUtils

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg
import nl.bravobit.ffmpeg.FFtask

class CreateMergeExtractVideoService : Service() {

    val TAG = CreateMergeExtractVideoService::class.java.simpleName
    /**
     * This builder belongs to the latest job's notification; the result methods reuse it, so
     * showNotification must have run before any callback posts a result.
     */
    private var mBuilder: NotificationCompat.Builder? = null
    private var mNotificationManager: NotificationManager? = null
    /**
     * Each showNotification call replaces this id, so a result is posted under the id that is
     * stored when the callback runs.
     */
    private var mNotificatioId = 0
    /**
     * This is the output file of the latest job. Cancel deletes it, and a failed job deletes the
     * path it kept, so it must be set before execute runs. While it is still empty, File("") does
     * not exist and nothing is deleted.
     */
    var outputPath: String = ""

    /**
     * Filled from the LIST_VIDEO extra; mergeVideo reads it in list order.
     */
    var mListOfSelectedVideos: ArrayList<Media> = ArrayList()
    /**
     * The handle of the latest FFmpeg run; cancel sends its quit signal here, and it stays null
     * until a job starts.
     */
    private var ffTask: FFtask? = null

    override fun onCreate() {
        super.onCreate()
        mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * The service is only started with Intents and never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * The branches are checked in this order, so an Intent that carries SELECTED_AUDIO never
     * reaches the LIST_VIDEO branch, even when it carries both extras.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            if (intent.hasExtra(SELECTED_AUDIO)) {
                mListOfSelectedVideos = intent.getParcelableArrayListExtra<Media>(LIST_VIDEO)
                val mFFmpeg = FFmpeg.getInstance(this)
                if (mFFmpeg.isSupported) {
                    val title = resources.getString(R.string.app_name)
                    showNotification(title, "")
                }
            } else if (intent.hasExtra(EXTRA_EXTRACT_AUDIO)) {
                if (intent.hasExtra(EXTRA_MEDIA)) {
                    // Extract Audio from Video
                    val mFFmpeg = FFmpeg.getInstance(this)
                    // On a device where this check fails, no notification is shown and no job
                    // runs.
                    if (mFFmpeg.isSupported) {
                        // hasExtra above means extras is not null; the cast throws if the stored
                        // value is not a Media.
                        val media = intent.extras!!.get(EXTRA_MEDIA) as Media
                        val title = resources.getString(R.string.app_name)
                        val msg = getString(R.string.msg_extract_audio_from_video)
                        // The notification comes before the job, so the service is in the
                        // foreground and mBuilder exists before any callback can use it.
                        showNotification(title, msg)
                        extractAudio(media, startId)
                    }
                }
            } else if (intent.hasExtra(LIST_VIDEO)) {
                mListOfSelectedVideos = intent.getParcelableArrayListExtra<Media>(LIST_VIDEO)
                val mFFmpeg = FFmpeg.getInstance(this)
                if (mFFmpeg.isSupported) {
                    val title = resources.getString(R.string.app_name)
                    val msg = getString(R.string.msg_creating_video_in_progress)
                    showNotification(title, msg)
                    mergeVideo(startId)
                }
            } else if (intent.hasExtra(ACTION_CANCEL_MERGING)) {
                // The safe call does nothing when no job has started; the quit signal reaches only
                // the latest task, and only the latest output path is deleted.
                ffTask?.sendQuitSignal()
                val file = File(outputPath)
                if (file.exists()) {
                    file.delete()
                }
                // The cancel branch removes the notification and stops the service regardless of
                // startId.
                stopForeground(true)
                stopSelf()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }


    private fun mergeVideo(startId: Int) {
        // The pattern is eight date digits, an underscore and six time digits, so two jobs started
        // within the same second get the same file name.
        val simpleDateFormat = SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.US
        )
        val timeStampName: String = simpleDateFormat.format(Date())
        val concatenated_output = "merged_$timeStampName.mp4"
        outputPath =
            FileUtils.getAppMainDirectory(getContext()).absolutePath + File.separator + concatenated_output
        // A later job replaces outputPath, so this job's callbacks keep their own.
        val jobOutputPath = outputPath

        // Each Media uri becomes a filesystem path as RealPathUtil returns it, because the concat
        // list must hold paths, not uris.
        val inputs = ArrayList(mListOfSelectedVideos.map { RealPathUtil.getPathFromUri(getContext(), it.uri) })
        // The concat demuxer reads the list file, -safe 0 allows any path in it, and -c copy joins
        // the streams without re-encoding, so the inputs need matching stream formats.
        val mCommand_concatenate: List<String> =
            listOf("-f", "concat", "-safe", "0", "-i", generateList(inputs), "-c", "copy", outputPath)
        Log.d(
            TAG,
            "Complete Command = ${mCommand_concatenate.toTypedArray()}"
        )
        // execute returns at once, and the result comes through the handler; the returned task is
        // kept so that cancel can stop it.
        ffTask = FFmpeg.getInstance(getContext()).execute(
            mCommand_concatenate.toTypedArray(),
            object : ExecuteBinaryResponseHandler() {
                override fun onStart() {
                    Log.d(
                        TAG,
                        "onStart"
                    )
                }

                override fun onProgress(message: String) {
                    Log.d(
                        TAG,
                        "onProgress = $message"
                    )
                }

                // Any failed merge deletes this job's partial file, sends the failure broadcast
                // and then replaces the notification with a dismissible failure message.
                override fun onFailure(message: String) {
                    Log.d(
                        TAG,
                        "onFailure = $message"
                    )
                    val file = File(jobOutputPath)
                    if (file.exists()) {
                        file.delete()
                    }
                    sendBroadCastVideoCreationFailed()
                    // As in extraction: leave the foreground first, so the result stays posted.
                    stopForeground(true)
                    showFailedNotification(getString(R.string.msg_merging_video_failed))
                }

                // Success keeps the merged file, sends the broadcast and then swaps the progress
                // notification for one with a View action.
                override fun onSuccess(message: String) {
                    Log.d(
                        TAG,
                        "onSuccess = $message"
                    )
                    sendBroadCastVideoCreationSuccess()
                    stopForeground(true)
                    showSuccessVideoCreationNotification()
                }

                // This runs after onSuccess or onFailure, so stopping the service here covers both
                // paths. Both have left the foreground already, and the result they posted stays.
                // A job started since keeps the service running.
                override fun onFinish() {
                    Log.d(
                        TAG,
                        "onFinish = "
                    )
                    stopForeground(false)
                    stopSelf(startId)
                }
            })
    }

    /**
     * Writes one line per input into a new temp file and returns its absolute path. For example,
     * inputs /a/x.mp4 and /a/y.mp4 give the lines file '/a/x.mp4' then file '/a/y.mp4', and FFmpeg
     * joins them in that order, so the list order is the output order.
     */
    private fun generateList(inputs: ArrayList<String>): String {
        var writer: BufferedWriter? = null
        var tmp: File? = null
        try {
            // createTempFile adds a unique middle part to the prefix, so each call writes a new
            // file in the default temp directory.
            tmp = File.createTempFile("ffmpeg-list", ".txt")
            writer = BufferedWriter(OutputStreamWriter(FileOutputStream(tmp)))
            inputs.forEach { input ->
                writer.write("file '$input'\n")
                Log.d(
                    TAG,
                    "Writing to list file: file '$input'"
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // An IOException makes the method return "/", a directory path rather than a list
            // file, in place of the list.
            return "/"
        } finally {
            try {
                // close flushes the buffered lines; this finally block runs before the path is
                // returned, so FFmpeg never sees a half-written list.
                writer?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        Log.d(
            TAG,
            "Wrote list file to " + tmp!!.absolutePath
        )
        return tmp.absolutePath
    }


    /**
     * Mirrors mergeVideo for one input: -vn drops the video, -ar 44100 and -ac 2 give 44.1 kHz
     * stereo, and -ab 192k with -f mp3 set the bitrate and the format of the output file.
     */
    private fun extractAudio(media: Media, startId: Int) {
        val simpleDateFormat = SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.US
        )
        val timeStampName: String = simpleDateFormat.format(Date())
        // The file is named audio_<stamp>.mp3 and goes into the app's audio directory, not the
        // main directory used for merged videos.
        val finalName = "audio_$timeStampName.mp3"
        outputPath =
            FileUtils.getAppAudioDirectory(getContext()).absolutePath + File.separator + finalName
        val jobOutputPath = outputPath
        val commands: Array<String?> = arrayOf(
            "-i",
            RealPathUtil.getPathFromUri(getContext(), media.uri),
            "-vn",
            "-ar",
            "44100",
            "-ac",
            "2",
            "-ab",
            "192k",
            "-f",
            "mp3",
            outputPath,
            "-threads",
            "3"
        )
        ffTask = FFmpeg.getInstance(getContext()).execute(
            commands,
            object : ExecuteBinaryResponseHandler() {
                override fun onStart() {
                    Log.d(
                        TAG,
                        "onStart"
                    )
                }

                override fun onProgress(message: String) {
                    Log.d(
                        TAG,
                        "onProgress = $message"
                    )
                }

                // This message is shown whatever FFmpeg reported; the message text from FFmpeg is
                // only logged.
                override fun onFailure(message: String) {
                    Log.d(
                        TAG,
                        "onFailure = $message"
                    )
                    val file = File(jobOutputPath)
                    if (file.exists()) {
                        file.delete()
                    }
                    stopForeground(true)
                    sendBroadCastAudioCreationFailed()
                    showFailedNotification(getString(R.string.msg_video_has_no_audio_stream))
                }

                override fun onSuccess(message: String) {
                    Log.d(
                        TAG,
                        "onSuccess = $message"
                    )

                    // The title is the file name without its extension, so audio_<stamp>.mp3 is
                    // registered as audio_<stamp>, along with its path and the duration read back
                    // from the new file.
                    AudioUtility.notifyAudioSaved(
                        getContext(),
                        finalName.replace(".mp3", ""),
                        jobOutputPath,
                        AudioUtility.getDurationOfAudio(getContext(), jobOutputPath)
                    )
                    sendBroadCastAudioExtractionSuccess()
                    stopForeground(true)
                    showSuccessAudioCreationNotification(getString(R.string.msg_audio_extracted_from_video))
                }

                override fun onFinish() {
                    Log.d(
                        TAG,
                        "onFinish = "
                    )
                    stopForeground(false)
                    stopSelf(startId)
                }
            })
    }

    /**
     *  Send Broadcast events to notify registered events
     */
    private fun sendBroadCastAudioExtractionSuccess() {
        // LocalBroadcastManager delivers only inside this app's process; success and failure share
        // the EVENT_EXTRACT_AUDIO action, and receivers tell them apart by which boolean extra is
        // set.
        val intent = Intent()
        intent.action = EVENT_EXTRACT_AUDIO
        intent.putExtra(AUDIO_CREATED, true)
        val bm = LocalBroadcastManager.getInstance(getApplicationContext())
        bm.sendBroadcast(intent)
    }

    private fun sendBroadCastAudioCreationFailed() {
        val intent = Intent()
        intent.action = EVENT_EXTRACT_AUDIO
        intent.putExtra(AUDIO_EXTRACT_FAILED, true)
        val bm = LocalBroadcastManager.getInstance(getApplicationContext())
        bm.sendBroadcast(intent)
    }


    /**
     * The merge events share EVENT_MERGE_VIDEO, and VIDEO_CREATED or VIDEO_CREATE_FAILED marks the
     * outcome.
     */
    private fun sendBroadCastVideoCreationSuccess() {
        val intent = Intent()
        intent.action = EVENT_MERGE_VIDEO
        intent.putExtra(VIDEO_CREATED, true)
        val bm = LocalBroadcastManager.getInstance(getApplicationContext())
        bm.sendBroadcast(intent)
    }

    private fun sendBroadCastVideoCreationFailed() {
        val intent = Intent()
        intent.action = EVENT_MERGE_VIDEO
        intent.putExtra(VIDEO_CREATE_FAILED, true)
        val bm = LocalBroadcastManager.getInstance(getApplicationContext())
        bm.sendBroadcast(intent)
    }

    /**
     * Ongoing progress notification with a cancel action
     *
     * @param mTitle   - Title
     * @param mMessage - Message for notification
     */
    private fun showNotification(mTitle: String, mMessage: String) {
        // The current time in milliseconds, cut to an Int, gives each job a new id, so a new job's
        // notification does not replace one posted earlier.
        val newDate: Calendar = Calendar.getInstance(Locale.ENGLISH)
        mNotificatioId = newDate.getTimeInMillis().toInt()
        val notifyIntent = Intent(getContext(), MainActivity::class.java)
        notifyIntent.setAction(START_APPLICATION)
        notifyIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Tapping the notification opens MainActivity in a fresh task.
        val contentIntent: PendingIntent = PendingIntent
            .getActivity(getContext(), SERVICE_REQUEST_ID, notifyIntent, 0)

        // The cancel tap sends this service an Intent, and onStartCommand matches it by the
        // ACTION_CANCEL_MERGING extra, not by its action.
        val actionIntent = Intent(getContext(), CreateMergeExtractVideoService::class.java)
        actionIntent.setAction(ACTION_CANCEL_MERGING)
        actionIntent.putExtra(ACTION_CANCEL_MERGING, true)

        val cancelService: PendingIntent = PendingIntent
            .getService(getContext(), SERVICE_REQUEST_ID, actionIntent, 0)

        // Each job gets a new builder, so actions added to an earlier job's notification do not
        // carry over.
        mBuilder = NotificationHelper(getContext())
            .getNotificationBuilder()

        mBuilder?.apply {
            setContentTitle(mTitle)
                .setContentText(mMessage)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setSound(null)
                .setProgress(100, 0, true)
            addAction(
                R.mipmap.ic_cancel_action,
                getString(R.string.label_cancel),
                cancelService
            )
            // Inside apply, so the service enters the foreground only when the helper returned a
            // builder.
            startForeground(mNotificatioId, build())
        }
    }

    private fun showFailedNotification(failureMessage: String) {
        // Clearing the actions removes Cancel, and setProgress(0, 0, false) removes the bar;
        // posting under the same id replaces the progress notification.
        mBuilder?.mActions?.clear()
        mBuilder?.setOngoing(false)
        mBuilder?.setAutoCancel(true)
        mBuilder?.setContentText(failureMessage)
            ?.setProgress(0, 0, false)
        mNotificationManager?.notify(mNotificatioId, mBuilder?.build())
    }

    /**
     * FLAG_UPDATE_CURRENT makes the EXTRA_AUDIO_STUDIO extra replace the extras of any matching
     * PendingIntent that already exists with this request code.
     */
    private fun showSuccessAudioCreationNotification(message: String) {
        val actionIntent = Intent(getContext(), AudioSelectActivity::class.java)
        actionIntent.putExtra(EXTRA_AUDIO_STUDIO, true)
        actionIntent.setAction(START_APPLICATION)
        actionIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val viewResults: PendingIntent = PendingIntent
            .getActivity(
                getContext(),
                SERVICE_REQUEST_ID,
                actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        mBuilder?.mActions?.clear()
        mBuilder?.setOngoing(false)
        mBuilder?.addAction(
            R.mipmap.ic_view_results,
            getString(R.string.label_view),
            viewResults
        )
        mBuilder?.setContentText(message)
            ?.setProgress(0, 0, false)
        mNotificationManager?.notify(mNotificatioId, mBuilder?.build())
    }

    /**
     * The View action opens MyStudioActivity in a fresh task, and auto-cancel dismisses the
     * notification when it is tapped.
     */
    private fun showSuccessVideoCreationNotification() {
        val actionIntent = Intent(getContext(), MyStudioActivity::class.java)
        actionIntent.setAction(START_APPLICATION)
        actionIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val viewResults: PendingIntent = PendingIntent
            .getActivity(getContext(), SERVICE_REQUEST_ID, actionIntent, 0)
        mBuilder?.mActions?.clear()
        mBuilder?.setOngoing(false)
        mBuilder?.setAutoCancel(true)
        mBuilder?.addAction(
            R.mipmap.ic_view_results,
            getString(R.string.label_view),
            viewResults
        )
        mBuilder?.setContentText(getString(R.string.msg_video_merging_success))
            ?.setProgress(0, 0, false)
        mNotificationManager?.notify(mNotificatioId, mBuilder?.build())

    }

    /**
     * Returns the service itself, which serves as the Context for FFmpeg, paths and notifications.
     */
    private fun getContext(): Context {
        return this
    }
}
