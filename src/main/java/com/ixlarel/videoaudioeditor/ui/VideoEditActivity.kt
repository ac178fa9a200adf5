/*
 * Builds a slideshow movie from picked photos, previews it on a GL texture view, and records it to
 * an MP4. onCreate fills the filter and transition lists, then wires the shared mPhotoMoviePlayer
 * to a GLTextureMovieRender, and only then loads photos from the intent, because onPhotoPick uses
 * that player. Filter picks go straight to mMovieRenderer. Picked music is kept in mMusicUri and
 * reused when photos are reloaded and when saving. saveVideo pauses the preview, records a new
 * movie built from the current photo source and mMovieType through a GLMovieRecorder, and hands
 * the progress dialog to SaveVideoRecordListener.
 */
package com.ixlarel.videoaudioeditor.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub

import androidx.core.content.FileProvider

import com.ixlarel.videoaudioeditor.EXTRA_AUDIO_URI
import com.ixlarel.videoaudioeditor.LIST_VIDEO
import com.ixlarel.videoaudioeditor.RC_SELECT_AUDIO
import com.ixlarel.videoaudioeditor.BaseActivity
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.ads.AdsManager
import com.ixlarel.videoaudioeditor.fileexplorer.model.Media
import com.ixlarel.videoaudioeditor.utils.AlertDialogHelper
import com.ixlarel.videoaudioeditor.utils.CommonUtils
import com.ixlarel.videoaudioeditor.widget.FilterItem
import com.ixlarel.videoaudioeditor.widget.FilterType
import com.ixlarel.videoaudioeditor.widget.MovieFilterView
import com.ixlarel.videoaudioeditor.widget.MovieTransferView
import com.ixlarel.videoaudioeditor.widget.TransferItem
import com.deep.videotrimmer.utils.FileUtils
import com.google.android.gms.ads.AdListener
import com.hw.photomovie.PhotoMovie
import com.hw.photomovie.PhotoMovieFactory
import com.hw.photomovie.PhotoMoviePlayer
import com.hw.photomovie.model.PhotoData
import com.hw.photomovie.model.PhotoSource
import com.hw.photomovie.model.SimplePhotoData
import com.hw.photomovie.record.GLMovieRecorder
import com.hw.photomovie.render.GLSurfaceMovieRenderer
import com.hw.photomovie.render.GLTextureMovieRender
import com.hw.photomovie.render.GLTextureView
import com.hw.photomovie.timer.IMovieTimer
import com.hw.photomovie.util.MLog

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale

class VideoEditActivity : BaseActivity(), IMovieTimer.MovieListener, View.OnClickListener {

    /**
     * Inflated from its ViewStub on the first filter click and null until then; dispatchTouchEvent
     * checks for null before testing visibility.
     */
    private var mFilterView: MovieFilterView? = null
    /**
     * Filled in initFilters during onCreate, before any panel can read it; being lateinit, any
     * read before that throws.
     */
    lateinit var mFilters: LinkedList<FilterItem>
    /**
     * Lazily inflated from the transfer stub in the same way as mFilterView.
     */
    private var mTransferView: MovieTransferView? = null
    /**
     * Transition choices, each pairing a label with a PhotoMovieFactory.PhotoMovieType.
     */
    lateinit var mTransfers: LinkedList<TransferItem>
    /**
     * Preview renderer bound to the GL texture view. Filter picks are applied to it, and saveVideo
     * wraps it in a GLSurfaceMovieRenderer for recording.
     */
    private var mMovieRenderer: GLSurfaceMovieRenderer? = null
    /**
     * TransferPreparedListener reads this through callback.activity, so it cannot be private.
     */
    lateinit var mPhotoMoviePlayer: PhotoMoviePlayer
    /**
     * Movie currently given to the player. saveVideo reads its photoSource to build the movie it
     * records, so a save before any photos load passes a null source.
     */
    private var mPhotoMovie: PhotoMovie<*>? = null
    /**
     * Transition used by startPlay and saveVideo; the reload branch of onPhotoPick passes
     * HORIZONTAL_TRANS directly.
     */
    var mMovieType = PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS

    /**
     * Set only in onActivityResult. It is reapplied to the player when photos reload, and
     * saveVideo turns it back into a path for the recorder.
     */
    private var mMusicUri: Uri? = null
    /**
     * Assigned by saveVideo before recording starts; the share action returns early while it is
     * still null.
     */
    var mOutPutFilePath: File? = null
    /**
     * Also read by TransferPreparedListener as the log tag.
     */
    val TAG = VideoEditActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_edit)
        // The lists must exist before the panels are inflated, and the player must exist before
        // getPictureToCreateVideo, which calls onPhotoPick and reads the lateinit player.
        initFilters()
        initTransfers()
        initMoviePlayer()
        getPictureToCreateVideo()

        // The interstitial is requested up front so onBackPressed can show it if it has loaded by
        // then.
        AdsManager.getInstance(getActivity()).loadInterstitialAds()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.movie_filter_txt -> onFilterClick()
            R.id.movie_transfer_txt -> onTransferClick()
            R.id.movie_music_txt -> {
                // The result comes back to onActivityResult under RC_SELECT_AUDIO.
                AudioSelectActivity.intent(getActivity(), RC_SELECT_AUDIO)
            }
            R.id.movie_next -> {
                // Recording writes a new file each time, named by initVideoFile.
                saveVideo()
            }
        }

    }

    private fun getPictureToCreateVideo() {
        // Each picked Media uri is turned into a file path; without the LIST_VIDEO extra, no
        // photos are loaded.
        if (intent != null && intent.hasExtra(LIST_VIDEO)) {
            val list = intent.getParcelableArrayListExtra<Media>(LIST_VIDEO)
            val mOtherPictureList = ArrayList<String>()
            for (media in list) {
                // Three picked items give three paths, in the same order, which become three
                // photos in onPhotoPick.
                mOtherPictureList.add(FileUtils.getPath(getActivity(), media.uri))
            }
            onPhotoPick(mOtherPictureList)
        }
    }

    /**
     * Each entry pairs a preview drawable and label with a FilterType; the chosen item's
     * initFilter builds the filter set on the renderer.
     */
    private fun initFilters() {
        mFilters = LinkedList()
        mFilters.add(FilterItem(R.drawable.filter_default, "None", FilterType.NONE))
        mFilters.add(FilterItem(R.drawable.gray, "BlackWhite", FilterType.GRAY))
        mFilters.add(FilterItem(R.drawable.kuwahara, "Watercolour", FilterType.KUWAHARA))
        mFilters.add(FilterItem(R.drawable.snow, "Snow", FilterType.SNOW))
        mFilters.add(FilterItem(R.drawable.l1, "Lut_1", FilterType.LUT1))
        mFilters.add(FilterItem(R.drawable.cameo, "Cameo", FilterType.CAMEO))
        mFilters.add(FilterItem(R.drawable.l2, "Lut_2", FilterType.LUT2))
        mFilters.add(FilterItem(R.drawable.l3, "Lut_3", FilterType.LUT3))
        mFilters.add(FilterItem(R.drawable.l4, "Lut_4", FilterType.LUT4))
        mFilters.add(FilterItem(R.drawable.l5, "Lut_5", FilterType.LUT5))
    }

    /**
     * All entries share one icon and differ only in label and movie type.
     */
    private fun initTransfers() {
        mTransfers = LinkedList()
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Left Right", PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS))
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Slide Up", PhotoMovieFactory.PhotoMovieType.VERTICAL_TRANS))
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Window", PhotoMovieFactory.PhotoMovieType.WINDOW))
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Gradient", PhotoMovieFactory.PhotoMovieType.GRADIENT))
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Tranlation", PhotoMovieFactory.PhotoMovieType.SCALE_TRANS))
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Thaw", PhotoMovieFactory.PhotoMovieType.THAW))
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Scale", PhotoMovieFactory.PhotoMovieType.SCALE))
    }

    private fun initMoviePlayer() {
        val view = findViewById<GLTextureView>(R.id.mGLTextureView)
        // The renderer is created before the player so setMovieRenderer receives a non-null value.
        mMovieRenderer = GLTextureMovieRender(view)
        addWaterMark()
        mPhotoMoviePlayer = PhotoMoviePlayer(getActivity())
        mPhotoMoviePlayer.setMovieRenderer(mMovieRenderer)
        mPhotoMoviePlayer.setMovieListener(this)
        // Looping keeps the preview repeating until onPause or saveVideo pauses it.
        mPhotoMoviePlayer.setLoop(true)
        mPhotoMoviePlayer.setOnPreparedListener(object : PhotoMoviePlayer.OnPreparedListener {
            override fun onPrepared(moviePlayer: PhotoMoviePlayer, prepared: Int, total: Int) {
                MLog.i(TAG, "onPrepared")

                // The prepared callback is moved onto the UI thread before OnPreparedRunnable
                // runs.
                runOnUiThread(OnPreparedRunnable(moviePlayer))
            }

            override fun onError(moviePlayer: PhotoMoviePlayer) {
                MLog.i(TAG, "onPrepare ... onPrepare error")
            }

            override fun onPreparing(moviePlayer: PhotoMoviePlayer, progress: Float) {
            }
        })
    }

    fun onFilterClick() {
        if (mFilterView == null) {
            // A ViewStub can be inflated only once, so the inflated view is cached in mFilterView
            // and later clicks reuse it.
            val view = findViewById<ViewStub>(R.id.movie_menu_filter_stub).inflate()
            mFilterView = view as MovieFilterView
            mFilterView?.let {
                it.visibility = View.GONE
                it.setItemList(mFilters)
                it.setFilterCallback(object : MovieFilterView.FilterCallback {
                    override fun onFilterSelect(item: FilterItem?) {
                        // The item is dereferenced with !!, so a null selection throws here.
                        mMovieRenderer?.setMovieFilter(item!!.initFilter())
                    }
                })
            }
        }
        // The bottom bar stays hidden while a panel is open; dispatchTouchEvent shows it again
        // when the panel is dismissed by a touch.
        findViewById<View>(R.id.mBottomView).visibility = View.GONE
        mFilterView?.show()
    }

    fun onTransferClick() {
        if (mTransferView == null) {
            val view = findViewById<ViewStub>(R.id.movie_menu_transfer_stub).inflate()
            mTransferView = view as MovieTransferView
            mTransferView?.let {
                it.visibility = View.GONE
                it.setItemList(mTransfers)
                // The callback receives this activity; TransferPreparedListener reaches the player
                // through its activity property.
                it.setTransferCallback(TransferCallbackLambda(this))
            }
        }
        findViewById<View>(R.id.mBottomView).visibility = View.GONE
        mTransferView?.show()
    }

    override fun onMovieStarted() {
    }

    override fun onMovieResumed() {
    }

    override fun onMoviedPaused() {
    }

    override fun onMovieEnd() {
    }

    override fun onMovieUpdate(elapsedTime: Int) {
    }

    override fun onResume() {
        super.onResume()
        // The GL view resumes before the player starts, so frames have a live surface; onPause
        // undoes this in reverse order.
        findViewById<GLTextureView>(R.id.mGLTextureView).onResume()
        mPhotoMoviePlayer.start()
    }

    override fun onPause() {
        // The player pauses before the GL view does, and super.onPause runs last.
        mPhotoMoviePlayer.pause()
        findViewById<GLTextureView>(R.id.mGLTextureView).onPause()
        super.onPause()
    }


    fun onPhotoPick(photos: ArrayList<String>) {
        // The capacity matches the path count; for example, 5 paths give 5 SimplePhotoData entries
        // in one PhotoSource.
        val needPhotoDataList = ArrayList<PhotoData>(photos.size)
        for (photoPath in photos) {
            val simplePhotoData = SimplePhotoData(getActivity(), photoPath, 2)
            needPhotoDataList.add(simplePhotoData)
        }
        val photoSource = PhotoSource(needPhotoDataList)
        if (mPhotoMoviePlayer == null) {
            startPlay(photoSource)
        } else {
            // This branch stops playback and builds a HORIZONTAL_TRANS movie. It reapplies any
            // chosen music, installs a listener that posts OnPhotoPickPreparedRunnable on the UI
            // thread, and then prepares.
            mPhotoMoviePlayer.stop()
            mPhotoMovie = PhotoMovieFactory.generatePhotoMovie(photoSource, PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS)
            mPhotoMoviePlayer.setDataSource(mPhotoMovie)
            if (mMusicUri != null) {
                mPhotoMoviePlayer.setMusic(getActivity(), mMusicUri)
            }
            mPhotoMoviePlayer.setOnPreparedListener(object : PhotoMoviePlayer.OnPreparedListener {


                override fun onPreparing(moviePlayer: PhotoMoviePlayer, progress: Float) {
                }

                override fun onPrepared(moviePlayer: PhotoMoviePlayer, prepared: Int, total: Int) {
                    runOnUiThread(OnPhotoPickPreparedRunnable(moviePlayer))
                }

                override fun onError(moviePlayer: PhotoMoviePlayer) {
                    MLog.i("onPrepare", "onPrepare error")
                }
            })
            mPhotoMoviePlayer.prepare()
        }
    }

    fun getActivity(): Activity {
        return this
    }

    private fun addWaterMark() {
    }

    private fun startPlay(photoSource: PhotoSource) {
        // The new movie replaces mPhotoMovie, so later saves read this photo source.
        mPhotoMovie = PhotoMovieFactory.generatePhotoMovie(photoSource, mMovieType)
        mPhotoMoviePlayer?.let {
            it.setDataSource(mPhotoMovie)
            it.prepare()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, and the filter panel is tested before the transfer panel.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // A press above an open panel's top edge hides it, shows the bottom bar and consumes
            // the event, so the touch does not reach the views underneath. For example, with the
            // panel top at y=1200, a press at rawY=800 fails checkInArea and closes the panel.
            if (mFilterView != null && mFilterView?.visibility == View.VISIBLE && !checkInArea(mFilterView!!, ev)) {
                mFilterView?.hide()
                findViewById<View>(R.id.mBottomView).visibility = View.VISIBLE
                return true
            }
            if (mTransferView != null && mTransferView?.visibility == View.VISIBLE && !checkInArea(mTransferView!!, ev)) {
                mTransferView?.hide()
                findViewById<View>(R.id.mBottomView).visibility = View.VISIBLE
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // True when the touch lies below the top edge of the given view.
    private fun checkInArea(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        // location[1] is the view's top y inside the window, which is compared with the event's
        // raw screen y.
        view.getLocationInWindow(location)
        return event.rawY > location[1]
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RC_SELECT_AUDIO is the code passed to AudioSelectActivity. Its EXTRA_AUDIO_URI extra holds
        // a file path and is wrapped with Uri.fromFile. mMusicUri is stored so that later photo
        // picks and saves reuse the track.
        if (requestCode == RC_SELECT_AUDIO) {
            if (data != null && data.hasExtra(EXTRA_AUDIO_URI)) {
                val audioPath = data.getStringExtra(EXTRA_AUDIO_URI)
                val uri = Uri.fromFile(File(audioPath))
                mMusicUri = uri
                if (uri != null) {
                    // The track is applied to the running preview at once, as well as being kept
                    // for later.
                    mPhotoMoviePlayer.setMusic(getActivity(), uri)
                }
            }
        }
    }

    fun saveVideo() {
        // Pausing stops the preview while recording runs on a separate renderer.
        mPhotoMoviePlayer.pause()
        val progressDialog = ProgressDialog(getActivity())
        progressDialog.setMessage(getString(R.string.msg_save_video))
        progressDialog.max = 100
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // The dialog cannot be cancelled and is handed to SaveVideoRecordListener, which owns it
        // from then on.
        progressDialog.setCancelable(false)
        progressDialog.show()
        val startSaveT = System.currentTimeMillis()
        val recorder = GLMovieRecorder(getActivity())
        mOutPutFilePath = initVideoFile()
        val textureView = findViewById<GLTextureView>(R.id.mGLTextureView)
        // The bit rate depends on pixel count: 1080x1920 gives 2,073,600 pixels, which is above
        // 1,500,000, so 8,000,000 is used; 720x1280 gives 921,600 pixels, so 4,000,000 is used.
        val size = textureView.width * textureView.height
        var mBiteRate = 4 * 1000 * 1000
        if (size > 1500000) {
            mBiteRate = 8 * 1000 * 1000
        }
        recorder.configOutput(textureView.width, textureView.height, mBiteRate, 30, 1, mOutPutFilePath?.absolutePath)
        // A separate movie is generated from the preview's photo source with mMovieType, and the
        // surface renderer is built from the preview renderer.
        val photoMovie = PhotoMovieFactory.generatePhotoMovie(mPhotoMovie?.photoSource, mMovieType)
        val movieRenderer = GLSurfaceMovieRenderer(mMovieRenderer)
        movieRenderer.setPhotoMovie(photoMovie)
        var audioPath: String? = null
        if (mMusicUri != null) {
            audioPath = FileUtils.getPath(getActivity(), mMusicUri)
        }
        // TextUtils.isEmpty is true for null, so music is added only when mMusicUri resolved to a
        // non-empty path and the device runs API 18 or later.
        if (!TextUtils.isEmpty(audioPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            recorder.setMusic(audioPath)
        }
        recorder.setDataSource(movieRenderer)
        // The listener receives the start time, dialog and recorder together with this activity.
        recorder.startRecord(SaveVideoRecordListener(this, startSaveT, progressDialog, recorder))
    }

    fun showDialogeShareCreateAnother() {
        // Called once recording has finished, to offer the next step; the 1 passed below is the
        // from value given back to each callback.
        val builder = AlertDialogHelper(getActivity())
        builder.setCallBack(object : AlertDialogHelper.AlertDialogListener {
            override fun onPositiveClick(from: Int) {
                MediaSelectMergingActivity.intentCreateVideo(getActivity())
                // The positive and negative choices each open another screen and finish this one;
                // the share choice leaves the activity open.
                finish()
            }

            override fun onNegativeClick(from: Int) {
                MyStudioActivity.intent(getActivity())
                finish()
            }

            override fun onNeutralClick(from: Int) {
                if (mOutPutFilePath == null) {
                    return
                }
                // The authority packageName + ".provider" has to match a FileProvider declared for
                // the app, or getUriForFile throws.
                val contentUri = FileProvider.getUriForFile(getActivity(),
                        packageName + ".provider",
                        mOutPutFilePath!!)
                CommonUtils.shareFile(getActivity(), contentUri, "video/*")
            }
        })
        builder.showAlertDialog(getString(R.string.app_name),
                getString(R.string.msg_choose_action), getString(R.string.action_create_another), getString(R.string.action_my_studio), getString(R.string.action_share), 1, false)
    }

    private fun initVideoFile(): File {
        val outPutFolder = FileUtils.getAppMainDirectory(getActivity())
        // The timestamp runs from year to second, separated by underscores, so two saves in the
        // same second produce the same name; Locale.ENGLISH keeps the digits ASCII.
        val outPutFileName = String.format(getString(R.string.app_name) + "_movie_%s.mp4",
                SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH).format(System.currentTimeMillis()))
        return File(outPutFolder, outPutFileName)
    }


    override fun onBackPressed() {

        val mInterstitialAd = AdsManager.getmInterstitialAd(getActivity())
        // When the ad has loaded, finish waits until it is closed; otherwise the activity finishes
        // at once.
        if (mInterstitialAd.isLoaded) {

            // The listener is set before showInterstitialAd so that the close event reaches it.
            mInterstitialAd.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    finish()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdLeftApplication() {
                    super.onAdLeftApplication()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                }
            }
            AdsManager.getInstance(getActivity()).showInterstitialAd()

        } else {
            finish()
        }

    }


}
