/*
 * Shows a grid of the device's videos and sends a tap either to the trimmer or to a background
 * audio-extraction service, depending on how the screen was launched. onCreate reads the launch
 * mode, builds the adapter over mListOfVideos, then streams videos from CPHelper on an IO thread
 * into the adapter on the main thread. Local broadcasts on EVENT_EXTRACT_AUDIO hide the loading
 * overlay and then show a failure toast or open the audio studio, sometimes after an interstitial
 * ad. A successful trim reloads the whole grid, and the banner ad follows the screen's resume,
 * pause and destroy.
 */
package com.ixlarel.videoaudioeditor.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.ixlarel.videoaudioeditor.AUDIO_CREATED
import com.ixlarel.videoaudioeditor.AUDIO_EXTRACT_FAILED
import com.ixlarel.videoaudioeditor.EVENT_EXTRACT_AUDIO
import com.ixlarel.videoaudioeditor.EXTRA_DURATION
import com.ixlarel.videoaudioeditor.EXTRA_EXTRACT_AUDIO
import com.ixlarel.videoaudioeditor.EXTRA_MEDIA
import com.ixlarel.videoaudioeditor.EXTRA_VIDEO_PATH
import com.ixlarel.videoaudioeditor.RC_TRIM
import com.ixlarel.videoaudioeditor.BaseActivity
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.ads.AdsManager
import com.ixlarel.videoaudioeditor.fileexplorer.filter.FilterMode
import com.ixlarel.videoaudioeditor.fileexplorer.model.Album
import com.ixlarel.videoaudioeditor.fileexplorer.model.Media
import com.ixlarel.videoaudioeditor.fileexplorer.provider.CPHelper
import com.ixlarel.videoaudioeditor.misc.GridSpacingItemDecoration
import com.ixlarel.videoaudioeditor.service.CreateMergeExtractVideoService
import com.ixlarel.videoaudioeditor.ui.adapter.PictureVideoAdapter
import com.ixlarel.videoaudioeditor.utils.CommonUtils
import com.ixlarel.videoaudioeditor.utils.StorageUtil
import com.deep.videotrimmer.utils.FileUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_video_gallery_view.*

class VideoSelectActivity : BaseActivity() {

    // The list handed to the adapter when it is built and again on reload; onActivityResult
    // empties it before a new query.
    lateinit var mListOfVideos: ArrayList<Media>
    val TAG = VideoSelectActivity::class.java.simpleName
    // A placeholder until initData swaps in the all-media album set to video only, which is the
    // album loadMedias queries.
    private var mAlbum = Album.getEmptyAlbum()
    lateinit var mVideosAdapter: PictureVideoAdapter
    // The media query's subscription, disposed with the screen.
    private var mDisposable: Disposable? = null

    // Set once in initData; it decides whether a tap extracts audio or opens the trimmer.
    private var isExtractAudio: Boolean = false

    companion object {
        fun intent(activity: Activity) {
            val intent = Intent(activity, VideoSelectActivity::class.java)
            activity.startActivity(intent)
        }

        /**
         * Only the presence of the extra matters to initData, so the value true is not
         * significant.
         */
        fun intentExtractAudio(activity: Activity) {
            val intent = Intent(activity, VideoSelectActivity::class.java)
            intent.putExtra(EXTRA_EXTRACT_AUDIO, true)
            activity.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_gallery_view)
        // initData must run before initUI and loadMedias, because both read the lateinit
        // mVideosAdapter it creates; swapping the order throws
        // UninitializedPropertyAccessException.
        initData()
        initUI()
        loadMedias()
        loadBannerAds()
        // The receiver lives from here to onDestroy, so a result sent while this screen is paused
        // still hides the loading overlay and opens the studio.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter(EVENT_EXTRACT_AUDIO))
    }

    private fun initUI() {

        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle(getString(R.string.title_select_video))
        }

        // The same span count feeds both the spacing decoration and the layout manager, so gaps
        // line up with the columns: 3 in portrait, 4 otherwise.
        val spanCount = columnsCount()
        val spacing = GridSpacingItemDecoration(spanCount, CommonUtils.pxToDp(2, getActivity()), true)

        rv_vidoes.layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        rv_vidoes.itemAnimator = DefaultItemAnimator()
        rv_vidoes.addItemDecoration(spacing)
        rv_vidoes.setHasFixedSize(true)

        rv_vidoes.adapter = mVideosAdapter
    }

    private fun initData() {
        // Only the presence of EXTRA_EXTRACT_AUDIO picks audio-extraction mode; its value is
        // never read.
        if (intent != null && intent.hasExtra(EXTRA_EXTRACT_AUDIO)) {
            isExtractAudio = true
        } else {
            isExtractAudio = false
        }

        mAlbum = Album.getAllMediaAlbum()
        mAlbum.filterMode = FilterMode.VIDEO


        mListOfVideos = ArrayList()
        // Both lambdas forward the adapter's clicks to this screen's handlers; the long-click
        // handler does nothing.
        mVideosAdapter = PictureVideoAdapter(this, mListOfVideos, { onClickListener(it) }, { onLongClickListener(it) })
    }

    private fun onLongClickListener(action: Any) {

    }

    // Non-Media actions are ignored.
    private fun onClickListener(action: Any) {

        if (action is Media) {
            Log.d(TAG, "Media  = " + action.file.absoluteFile)
            if (isExtractAudio) {

                // Only one service task at a time: if the service is already running, the tap just
                // shows a wait toast and nothing is queued.
                if (!CommonUtils.isMyServiceRunning(getActivity(), CreateMergeExtractVideoService::class.java)) {

                    // The loading overlay stays visible until the receiver gets AUDIO_CREATED or
                    // AUDIO_EXTRACT_FAILED.
                    group_loading.visibility = View.VISIBLE

                    val intent = Intent(getActivity(), CreateMergeExtractVideoService::class.java)
                    intent.putExtra(EXTRA_MEDIA, action)
                    intent.putExtra(EXTRA_EXTRACT_AUDIO, true)

                    startService(intent)
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.msg_please_wait_other_task_running))
                }


            } else {
                trimVideo(action)
            }

        }

    }

    // Hands the trimmer a file path resolved from the content uri plus the duration; the RC_TRIM
    // result comes back in onActivityResult.
    private fun trimVideo(action: Media) {
        val intent = Intent(getActivity(), VideoTrimmerActivity::class.java)
        intent.putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(getActivity(), action.uri))
        intent.putExtra(EXTRA_DURATION, action.getDuration())
        startActivityForResult(intent, RC_TRIM);
    }

    // Items arrive one at a time. The spinner shows on subscribe and hides at the first item, on
    // error or on completion. The subscription is kept so onDestroy can dispose it.
    private fun loadMedias() {
        CPHelper.getAllVideosFromStorage(getActivity(), mAlbum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Media> {
                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                        progressBar.visibility = View.VISIBLE
                    }

                    override fun onNext(media: Media) {
                        progressBar.visibility = View.GONE
                        // Sets the readable size before the item reaches the adapter, so the grid
                        // cell can show it.
                        media.sizeInUnit = StorageUtil.convertStorage(media.size)
                        mVideosAdapter.add(media)
                    }

                    // An error is only logged; the empty-list text is left as it was.
                    override fun onError(e: Throwable) {
                        progressBar.visibility = View.GONE
                        Log.d(TAG, "Error = " + e.message)
                    }

                    override fun onComplete() {
                        progressBar.visibility = View.GONE

                        // Checks the adapter's own list, so a query that returns zero videos shows
                        // txt_no_media and one that returns any hides it.
                        if (mVideosAdapter.mediaList.size > 0) {
                            txt_no_media.visibility = View.GONE
                        } else {
                            txt_no_media.visibility = View.VISIBLE
                        }

                        Log.d(TAG, "onComplete = ")
                        Log.d(TAG, "Vidoes = " + mListOfVideos.size)
                    }

                })
    }

    // Lets code inside the anonymous observer, listener and receiver objects reach the activity,
    // where this would mean the object itself.
    internal fun getActivity(): Activity {
        return this
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like the back button.
                getActivity().onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful trim reloads. The grid is emptied and redrawn first because loadMedias
        // only calls add, so without the clear every video would be listed twice.
        if (requestCode == RC_TRIM && resultCode == Activity.RESULT_OK) {
            mListOfVideos.clear()
            mVideosAdapter.updateValues(mListOfVideos)
            mVideosAdapter.notifyDataSetChanged()
            loadMedias()
        }
    }

    // Recomputed from the current configuration, but it is read only in initUI.
    fun columnsCount(): Int {
        val orientation = resources.configuration.orientation
        return if (orientation == Configuration.ORIENTATION_PORTRAIT) 3 else 4
    }

    private fun loadBannerAds() {
        val adRequest = AdRequest.Builder().build()
        adView.adListener = object : AdListener() {
            // A failed banner is only logged, with its error code.
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                Log.d(TAG, "onAdFailedToLoad = " + i)
            }
        }

        adView.loadAd(adRequest)
    }

    // DEFAULT FUNCTIONS FOR AD
    override fun onResume() {
        super.onResume()
        // Checked before each lifecycle call on the banner.
        if (adView != null) {
            adView.resume()
        }
    }

    // The banner is paused before super.onPause and destroyed before super.onDestroy.
    override fun onPause() {
        if (adView != null) {
            adView.pause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (adView != null) {
            adView.destroy()
        }
        // Unregisters the receiver registered in onCreate and disposes the media query so no
        // callback touches views after destroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        mDisposable?.dispose()
        super.onDestroy()
    }


    // An intent with neither extra is ignored. The failure extra is checked first, so an intent
    // with both counts as a failure.
    val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {

            if (intent != null) {
                if (intent.hasExtra(AUDIO_EXTRACT_FAILED)) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(getActivity(), getString(R.string.msg_video_has_no_audio_stream))
                } else if (intent.hasExtra(AUDIO_CREATED)) {

                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(getActivity(), getString(R.string.msg_audio_extracted_from_video))

                    // When an interstitial is ready, the studio opens only once it is closed;
                    // otherwise it opens at once.
                    if (AdsManager.getmInterstitialAd(getActivity()).isLoaded) {
                        AdsManager.getmInterstitialAd(getActivity()).adListener = object : AdListener() {
                            override fun onAdClosed() {
                                super.onAdClosed()
                                AudioSelectActivity.intentAudioStudioActivity(getActivity())
                            }
                        }
                        AdsManager.getInstance(getActivity()).showInterstitialAd()

                    }else{
                        AudioSelectActivity.intentAudioStudioActivity(getActivity())
                    }
                }
            }

        }
    }
}
