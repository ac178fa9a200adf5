/*
 * Lists the videos in the app's main directory as a grid and lets the user play, share or delete
 * one. onCreate must call initData before initUI, because initData builds the adapter and sets the
 * album path. loadMedias then streams Media items from a storage query on an IO thread, and each
 * item is formatted on the main thread and added to the adapter. Tapping an item opens a
 * three-button dialog, and play sends the player a copy of the list plus the tapped index. The
 * banner ad follows the activity lifecycle, and the query's subscription is disposed in onDestroy.
 */
package com.ixlarel.videoaudioeditor.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.ixlarel.videoaudioeditor.CURRENT_POSITION
import com.ixlarel.videoaudioeditor.LIST_STATUS
import com.ixlarel.videoaudioeditor.BaseActivity
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.ads.AdsManager
import com.ixlarel.videoaudioeditor.fileexplorer.data.StorageHelper
import com.ixlarel.videoaudioeditor.fileexplorer.model.Album
import com.ixlarel.videoaudioeditor.fileexplorer.model.Media
import com.ixlarel.videoaudioeditor.fileexplorer.provider.CPHelper
import com.ixlarel.videoaudioeditor.misc.GridSpacingItemDecoration
import com.ixlarel.videoaudioeditor.ui.adapter.MyStudioVideoAdapter
import com.ixlarel.videoaudioeditor.ui.player.PlayerActivity
import com.ixlarel.videoaudioeditor.utils.AlertDialogHelper
import com.ixlarel.videoaudioeditor.utils.CommonUtils
import com.ixlarel.videoaudioeditor.utils.StorageUtil
import com.ixlarel.videoaudioeditor.utils.TimeUtil
import com.deep.videotrimmer.utils.FileUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_studio.*

class MyStudioActivity : BaseActivity() {

    val TAG: String = MyStudioActivity::class.java.simpleName
    // Starts empty; initData gives it the app main directory path before loadMedias queries
    // storage with it.
    val mAlbum = Album.getEmptyAlbum()
    // The adapter gets this same list in initData; playVideo and onComplete read it directly.
    val mListOfTrimmedVideo = ArrayList<Media>()

    // Assigned in initData, so reading it before initData runs throws.
    lateinit var mMyStudioVideoAdapter: MyStudioVideoAdapter
    // The media query's subscription, disposed with the screen.
    private var mDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_studio)
        // Order matters: initUI attaches the adapter built here, and loadMedias relies on the
        // album path set here.
        initData()
        initUI()
        loadMedias()
        loadBannerAds()
        AdsManager.getInstance(activity).loadInterstitialAds()
    }


    private fun initUI() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = getString(R.string.label_my_studio)
        }
        // The decoration and the layout manager share one count, so the spacing matches the number
        // of columns.
        val columnsCount = columnsCount()
        val itemDecoration =
            GridSpacingItemDecoration(columnsCount, CommonUtils.pxToDp(2, activity), true)
        rv_videos_studio.setHasFixedSize(true)
        rv_videos_studio.layoutManager = StaggeredGridLayoutManager(columnsCount, StaggeredGridLayoutManager.VERTICAL)
        rv_videos_studio.itemAnimator = DefaultItemAnimator()
        rv_videos_studio.addItemDecoration(itemDecoration)
        rv_videos_studio.adapter = mMyStudioVideoAdapter
    }

    private fun initData() {
        mAlbum.path = FileUtils.getAppMainDirectory(activity).absolutePath
        mMyStudioVideoAdapter =
            MyStudioVideoAdapter(activity, mListOfTrimmedVideo,
                { action ->
                    onClickListener(action)
                },
                { action ->
                    onLongClickListener(action)
                })
    }

    // The adapter passes an untyped item, and anything that is not a Media is ignored.
    private fun onClickListener(action: Any) {
        if (action is Media) {
            val helperDg = AlertDialogHelper(activity)
            helperDg.setCallBack(object : AlertDialogHelper.AlertDialogListener {
                // The buttons are play (positive), share (negative) and delete (neutral).
                override fun onPositiveClick(from: Int) {
                    playVideo(action)
                }

                override fun onNegativeClick(from: Int) {
                    // The authority is the package name plus ".provider", so it must match the
                    // FileProvider the app declares, otherwise getUriForFile throws.
                    val contentUri = FileProvider.getUriForFile(activity, packageName + ".provider", action.file)
                    CommonUtils.shareFile(activity, contentUri, "video/*")
                }

                override fun onNeutralClick(from: Int) {
                    // The file is deleted first, then the item leaves the adapter, and
                    // notifyDataSetChanged redraws the whole grid.
                    StorageHelper.deleteFile(activity, action.file)
                    mMyStudioVideoAdapter.removeOneMedia(action)
                    mMyStudioVideoAdapter.notifyDataSetChanged()
                }
            })
            helperDg.showAlertDialog(
                getString(R.string.app_name), getString(R.string.msg_choose_action),
                getString(R.string.action_play),
                getString(R.string.action_share),
                getString(R.string.action_delete)
            )
        }
    }

    private fun onLongClickListener(action: Any) {

    }

    private fun playVideo(action: Media) {
        // Found by Media equality; the player opens this index first.
        val position = mListOfTrimmedVideo.indexOf(action)
        val intent = Intent(activity, PlayerActivity::class.java)
        intent.action = "VIEW_LIST"
        // A new ArrayList is passed, so later changes to the grid do not alter the player's list.
        intent.putExtra(LIST_STATUS, ArrayList(mListOfTrimmedVideo))
        intent.putExtra(CURRENT_POSITION, position)
        startActivity(intent)
    }

    private fun loadMedias() {
        // subscribeOn runs the query on the IO scheduler; observeOn delivers every callback below
        // on the main thread, so they may touch views.
        CPHelper.getVideoMediaFromStorage(activity, mAlbum)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Media> {
                override fun onComplete() {
                    Log.d(TAG, "onComplete = size =  " + mListOfTrimmedVideo.size)
                    // The empty-state text changes only on completion; if the query fails, onError
                    // runs instead and the text keeps its layout state.
                    if (mListOfTrimmedVideo.size > 0) {
                        txt_no_video.visibility = View.GONE
                    } else {
                        txt_no_video.visibility = View.VISIBLE
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    // Kept so onDestroy can stop delivery to a screen that is gone.
                    mDisposable = d
                }

                override fun onNext(media: Media) {
                    media.sizeInUnit = StorageUtil.convertStorage(media.size)
                    // A duration of zero or less leaves humanReadAbleTime untouched, so only
                    // positive durations get a formatted time.
                    if (media.duration > 0) {
                        media.humanReadAbleTime =
                            TimeUtil.getDurationBreakdown(media.duration)
                    }
                    mMyStudioVideoAdapter.add(media)
                }

                override fun onError(e: Throwable) {
                    CommonUtils.showToast(activity, e.message)
                }

            })
    }

    fun columnsCount(): Int {
        // Portrait gives 3 columns; every other orientation, landscape included, gives 4.
        return if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 3 else 4
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts exactly like the back button.
                activity.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Returns this, so the methods above can pass the screen wherever an Activity or Context is
    // needed.
    val activity: Activity
        get() = this

    companion object {
        /**
         * Starts this screen from the given caller and returns nothing.
         */
        fun intent(activity: Activity) {
            val intent = Intent(activity, MyStudioActivity::class.java)
            activity.startActivity(intent)
        }
    }

    fun onClick(view: View) {
        // Only the audio gallery view opens a screen; clicks on other ids do nothing.
        if (view.id == R.id.img_audio_gallary) {
            AudioSelectActivity.intentAudioStudioActivity(activity)
        }
    }

    private fun loadBannerAds() {
        val adRequest = AdRequest.Builder().build()
        adView.adListener = object : AdListener() {
            // A failed banner load is only logged, and nothing retries it here.
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Log.d(TAG, "onAdFailedToLoad = $errorCode")
            }
        }
        adView.loadAd(adRequest)
    }

    public override fun onResume() {
        super.onResume()
        // The banner resumes after super.onResume and pauses before super.onPause, so it runs only
        // while the screen is in the foreground.
        if (adView != null) {
            adView.resume()
        }
    }

    public override fun onPause() {
        if (adView != null) {
            adView.pause()
        }
        super.onPause()
    }

    public override fun onDestroy() {
        if (adView != null) {
            adView.destroy()
        }
        // Disposing stops further onNext calls from adding to an adapter whose activity has been
        // destroyed.
        mDisposable?.dispose()
        super.onDestroy()
    }
}
