/*
 * Lists audio files from storage, lets the user preview them in an embedded player, and handles a
 * tapped row according to how the screen was launched. In cutter mode a tap opens the trimmer, in
 * studio mode it offers play or delete, and otherwise it returns the file path to the caller.
 * onCreate reads the mode flags, builds the adapter over mListAudioMedia and starts an RxJava
 * query that fills that list on the main thread. When the query completes, the same list is
 * turned, in order, into jcAudios for the player, so rows and playlist entries match by position.
 * mAudioAdapter.selectedPlayAudio holds the playing row or -1, and the row taps and the player's
 * pause and stop events keep it current.
 */
package com.ixlarel.videoaudioeditor.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixlarel.videoaudioeditor.EXTRA_AUDIO_CUTTER
import com.ixlarel.videoaudioeditor.EXTRA_AUDIO_STUDIO
import com.ixlarel.videoaudioeditor.EXTRA_AUDIO_URI
import com.ixlarel.videoaudioeditor.RC_AUDIO_TRIM
import com.ixlarel.videoaudioeditor.BaseActivity
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.ads.AdsManager
import com.ixlarel.videoaudioeditor.fileexplorer.data.StorageHelper
import com.ixlarel.videoaudioeditor.fileexplorer.filter.FilterMode
import com.ixlarel.videoaudioeditor.fileexplorer.model.Album
import com.ixlarel.videoaudioeditor.fileexplorer.model.Media
import com.ixlarel.videoaudioeditor.fileexplorer.provider.CPHelper
import com.ixlarel.videoaudioeditor.ui.adapter.AudioAdapter
import com.ixlarel.videoaudioeditor.utils.AlertDialogHelper
import com.ixlarel.videoaudioeditor.utils.CommonUtils
import com.ixlarel.videoaudioeditor.utils.RealPathUtil
import com.ixlarel.videoaudioeditor.utils.StorageUtil
import com.deep.videotrimmer.utils.FileUtils
import com.example.jean.jcplayer.JcPlayerManagerListener
import com.example.jean.jcplayer.general.JcStatus
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener
import com.example.jean.jcplayer.model.JcAudio
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_audio_select.*

import java.io.File

class AudioSelectActivity : BaseActivity(), OnInvalidPathListener, JcPlayerManagerListener {

    /**
     * Log tag used by the ad listener and the media query callbacks.
     */
    val TAG = AudioSelectActivity::class.java.simpleName

    /**
     * Rows shown by the list, handed to mAudioAdapter as its data; the playlist is built from it
     * in order, so a row's position decides which player entry it plays.
     */
    var mListAudioMedia = ArrayList<Media>()
    /**
     * Query filter: initData sets its filter mode to audio, and in studio mode loadMedias points
     * its path at the app audio directory.
     */
    private var mAlbum: Album = Album.getEmptyAlbum()
    /**
     * Set only by the presence of the extra, whatever its value. If both extras are present, taps
     * follow cutter mode while the title and the query follow studio mode.
     */
    private var isCutAudio = false
    private var isAudioStudio = false

    lateinit var mAudioAdapter: AudioAdapter
    // The media query's subscription, disposed with the screen.
    private var mDisposable: Disposable? = null

    /**
     * Order matters: the adapter must exist before initUI attaches it, and loadMedias comes after
     * both because its callbacks add to the adapter and set up jcplayer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_select)
        initData()
        initUI()
        loadMedias()
        loadBannerAds()
    }

    private fun initData() {
        if (intent != null && intent.hasExtra(EXTRA_AUDIO_CUTTER)) {
            isCutAudio = true
        }
        if (intent != null && intent.hasExtra(EXTRA_AUDIO_STUDIO)) {
            isAudioStudio = true
        }
        mAlbum.filterMode = FilterMode.AUDIO
        // The two lambdas send row taps to onClickListener and play-button taps to
        // onPlayPauseListener.
        mAudioAdapter = AudioAdapter(activity, mListAudioMedia,
            { t -> onClickListener(t) },
            { t -> onPlayPauseListener(t) })
    }

    private fun initUI() {
        // Setup ToolBar
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            // Studio mode shows the audio list title; the cutter and picker modes show the select
            // title.
            if (!isAudioStudio) {
                supportActionBar!!.title = getString(R.string.label_select_audio)
            } else {
                supportActionBar!!.title = getString(R.string.label_audios)
            }
        }
        rv_audios.setHasFixedSize(true)
        rv_audios.layoutManager = LinearLayoutManager(activity)
        rv_audios.itemAnimator = DefaultItemAnimator()
        rv_audios.adapter = mAudioAdapter
        // Registers for player events so onPaused and onStopped can clear the highlighted row.
        jcplayer.jcPlayerManagerListener = this
    }

    private fun loadBannerAds() {
        val adRequest = AdRequest.Builder().build()
        adView.adListener = object: AdListener() {
            // The failure is only logged with its error code; no retry is made.
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                Log.d(TAG, "onAdFailedToLoad = $i")
            }
        }
        adView.loadAd(adRequest)
    }

    /**
     * Toggles the preview for a row. The row's index in mListAudioMedia is used directly as the
     * playlist index. Example: with selectedPlayAudio 2, tapping row 2 pauses and sets -1, and
     * tapping row 4 plays playlist entry 4 and sets 4.
     */
    private fun onPlayPauseListener(t: Any) {
        if (t is Media) {
            val index = mListAudioMedia.indexOf(t)
            if (index == mAudioAdapter.selectedPlayAudio) {
                jcplayer.pause()
                mAudioAdapter.selectedPlayAudio = -1
            } else {
                jcplayer.myPlaylist?.let {
                    val audio = it[index]
                    audio?.let { jcAudio ->
                        jcplayer.playAudio(jcAudio)
                        mAudioAdapter.selectedPlayAudio = index
                    }
                }
            }
            // Puts the same object back at its position; the full redraw that follows updates
            // every row's play state.
            mListAudioMedia[index] = t
            mAudioAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Tap handling picks the mode with cutter checked first, then studio, then picker.
     */
    private fun onClickListener(t: Any) {
        if (t is Media) {
            if (isCutAudio) {
                AudioTrimmerActivity.intent(activity, t, RC_AUDIO_TRIM)
            } else if (isAudioStudio) {
                val alertDialogHelper = AlertDialogHelper(activity)
                alertDialogHelper.setCallBack(object : AlertDialogHelper.AlertDialogListener {
                    // "Play" runs the same toggle as the row's play button.
                    override fun onPositiveClick(from: Int) {
                        val index = mListAudioMedia.indexOf(t)
                        if (index == mAudioAdapter.selectedPlayAudio) {
                            jcplayer.pause()
                            mAudioAdapter.selectedPlayAudio = -1
                        } else {
                            jcplayer.myPlaylist?.let {
                                val audio = it[index]
                                audio?.let { jcAudio ->
                                    jcplayer.playAudio(jcAudio)
                                    mAudioAdapter.selectedPlayAudio = index
                                }
                            }
                        }
                        mListAudioMedia[index] = t
                        mAudioAdapter.notifyDataSetChanged()
                    }

                    // "Cancel" leaves the list and player unchanged.
                    override fun onNegativeClick(from: Int) {

                    }

                    // The file is deleted from storage before its row is removed from the list,
                    // and an interstitial ad follows. Rows map to the playlist and the playing
                    // index by position, so both follow the removal.
                    override fun onNeutralClick(from: Int) {
                        // Example: with row 3 playing, deleting row 1 moves the highlight to 2 so
                        // it stays on the same file. Deleting row 5 leaves it at 3. Deleting row 3
                        // pauses and sets -1.
                        val index = mListAudioMedia.indexOf(t)
                        val media = mListAudioMedia[index]

                        // The path is resolved the same way as when jcAudios was built, which is
                        // what lets removeAll match the entry by path.
                        val filePath = RealPathUtil.getPathFromUri(activity, media.uri)
                        StorageHelper.deleteFile(activity, File(filePath))

                        mListAudioMedia.removeAt(index)
                        jcAudios.removeAll { it.path == filePath }
                        if (index == mAudioAdapter.selectedPlayAudio) {
                            jcplayer.pause()
                            mAudioAdapter.selectedPlayAudio = -1
                        } else if (index < mAudioAdapter.selectedPlayAudio) {
                            mAudioAdapter.selectedPlayAudio--
                        }
                        mAudioAdapter.notifyDataSetChanged()
                        AdsManager.getInstance(activity).showInterstitialAd()
                    }
                })
                // The buttons map to the callbacks above: positive plays, negative cancels,
                // neutral deletes.
                alertDialogHelper.showAlertDialog(getString(R.string.app_name),
                                                    getString(R.string.msg_choose_action),
                                                    getString(R.string.action_play),
                                                    getString(R.string.action_cancel),
                                                    getString(R.string.action_delete))
            } else {
                // Picker mode returns the value of FileUtils.getPath for the media URI under
                // EXTRA_AUDIO_URI with RESULT_OK, then closes.
                val returnIntent = Intent()
                returnIntent.putExtra(EXTRA_AUDIO_URI, FileUtils.getPath(activity, t.uri))
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        }
    }

    /**
     * The toolbar up arrow acts as the back button; other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadMedias() {
        if (isAudioStudio) {
            // Studio mode lists only the app's own audio directory.
            mAlbum.path = FileUtils.getAppAudioDirectory(activity).absolutePath
            CPHelper.getAudioMediaFromStorage(activity, mAlbum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Media> {
                    // Runs after every onNext has added its row. It builds jcAudios in row order,
                    // which index-based playback relies on.
                    override fun onComplete() {
                        for (media in mListAudioMedia) {
                            jcAudios.add(JcAudio.createFromFilePath(media.name, RealPathUtil.getPathFromUri(activity, media.uri)))
                        }
                        try {
                            // An empty directory hides the player instead of giving it an empty
                            // playlist; any exception from player setup is only printed.
                            if (jcAudios.size > 0) {
                                jcplayer.visibility = View.VISIBLE
                                jcplayer.initPlaylist(jcAudios, this@AudioSelectActivity)
                            } else {
                                jcplayer.visibility = View.GONE
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        Log.d(TAG, "onComplete = ")
                        Log.d(TAG, "Vidoes = " + mListAudioMedia.size)
                    }

                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                    }

                    // Each item gets a readable size string before it is added. Because of
                    // observeOn, this runs on the main thread.
                    override fun onNext(t: Media) {
                        t.sizeInUnit = StorageUtil.convertStorage(t.size)
                        mAudioAdapter.add(t)
                    }

                    // An error ends the stream without onComplete, so no playlist is built; the
                    // only sign is a toast.
                    override fun onError(e: Throwable) {
                        CommonUtils.showToast(activity, e.message)
                    }
                })
        } else {
            // The cutter and picker modes query device storage, filtered by the album's audio
            // mode.
            CPHelper.getMediasFromStorage(activity, mAlbum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Media> {
                    override fun onComplete() {
                        for (media in mListAudioMedia) {
                            jcAudios.add(JcAudio.createFromFilePath(media.name, RealPathUtil.getPathFromUri(activity, media.uri)))
                        }
                        // Unlike studio mode, the playlist is set up even when no rows were found,
                        // and without a try guard.
                        jcplayer.initPlaylist(jcAudios, this@AudioSelectActivity)
                        Log.d(TAG, "onComplete = ")
                        Log.d(TAG, "Vidoes = " + mListAudioMedia.size)
                    }

                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                    }

                    override fun onNext(t: Media) {
                        t.sizeInUnit = StorageUtil.convertStorage(t.size)
                        mAudioAdapter.add(t)
                    }

                    override fun onError(e: Throwable) {
                        CommonUtils.showToast(activity, e.message)
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView.resume()
        }
    }

    /**
     * Pausing the player here keeps previews from playing after the screen leaves the foreground.
     */
    override fun onPause() {
        if (adView != null) {
            adView.pause()
        }
        jcplayer.pause()
        super.onPause()
    }

    /**
     * Disposing the subscription stops query callbacks from reaching views after the screen is
     * gone; the player is killed to release it.
     */
    override fun onDestroy() {
        if (adView != null) {
            adView.destroy()
        }
        jcplayer.kill()
        mDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Returns this, for calls that need a plain Activity reference.
     */
    private val activity: Activity
        get() = this

    /**
     * Player entries built in onComplete, one per row in row order; studio deletes remove entries
     * by path.
     */
    val jcAudios: ArrayList<JcAudio> = ArrayList()

    /**
     * A bad file path is reported as a toast naming the path.
     */
    override fun onPathError(jcAudio: JcAudio) {
        CommonUtils.showToast(activity, "${jcAudio.path} with problems")
    }

    override fun onJcpError(throwable: Throwable) {
        CommonUtils.showToast(activity, throwable.message)
    }

    override fun onContinueAudio(status: JcStatus) {

    }

    override fun onPlaying(status: JcStatus) {

    }

    /**
     * Wrapped in runOnUiThread so the adapter is changed on the main thread whichever thread
     * reports the event; a pause clears the highlighted row.
     */
    override fun onPaused(status: JcStatus) {
        runOnUiThread {
            mAudioAdapter.selectedPlayAudio = -1
            mAudioAdapter.notifyDataSetChanged()
        }
    }

    override fun onStopped(status: JcStatus) {
        // A stop clears the highlight the same way as a pause.
        runOnUiThread {
            mAudioAdapter.selectedPlayAudio = -1
            mAudioAdapter.notifyDataSetChanged()
        }
    }

    override fun onCompletedAudio() {

    }
    override fun onPreparedAudio(status: JcStatus) {

    }
    override fun onTimeChanged(status: JcStatus) {

    }

    /**
     * One launcher per mode.
     */
    companion object {

        /**
         * Picker mode adds no extras. The caller gets RESULT_OK with the path under
         * EXTRA_AUDIO_URI for this requestCode.
         */
        fun intent(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, AudioSelectActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Cutter mode starts without asking for a result; the trimmer is opened from here with
         * RC_AUDIO_TRIM.
         */
        fun intentAudioCutter(activity: Activity) {
            val intent = Intent(activity, AudioSelectActivity::class.java)
            intent.putExtra(EXTRA_AUDIO_CUTTER, true)
            activity.startActivity(intent)
        }

        /**
         * Studio mode starts without asking for a result and lists only the app audio directory.
         */
        fun intentAudioStudioActivity(activity: Activity) {
            val intent = Intent(activity, AudioSelectActivity::class.java)
            intent.putExtra(EXTRA_AUDIO_STUDIO, true)
            activity.startActivity(intent)
        }
    }
}
