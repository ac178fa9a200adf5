/*
 * Lets the user pick media from device storage and either merge the chosen videos or turn the
 * chosen pictures into a video. The launch intent sets a mode flag, and that flag decides the
 * album filter, the toolbar title, the hint text, which storage query fills the grid and what the
 * floating button does. Taps on grid tiles and on the horizontal strip of picks toggle each
 * Media's isSelected flag and keep the selection list and both adapters in step. In video mode the
 * merge runs in a service, and its result comes back as a local broadcast that this screen listens
 * for from creation to destruction.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.ixlarel.videoaudioeditor.ACTION_CREATE_VIDEO
import com.ixlarel.videoaudioeditor.EVENT_MERGE_VIDEO
import com.ixlarel.videoaudioeditor.LIST_VIDEO
import com.ixlarel.videoaudioeditor.VIDEO_CREATED
import com.ixlarel.videoaudioeditor.VIDEO_CREATE_FAILED
import com.ixlarel.videoaudioeditor.BaseActivity
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.fileexplorer.filter.FilterMode
import com.ixlarel.videoaudioeditor.fileexplorer.model.Album
import com.ixlarel.videoaudioeditor.fileexplorer.model.Media
import com.ixlarel.videoaudioeditor.fileexplorer.provider.CPHelper
import com.ixlarel.videoaudioeditor.misc.GridSpacingItemDecoration
import com.ixlarel.videoaudioeditor.service.CreateMergeExtractVideoService
import com.ixlarel.videoaudioeditor.ui.adapter.MediaSelectMergeAdapter
import com.ixlarel.videoaudioeditor.ui.adapter.SelectedMediaAdapter
import com.ixlarel.videoaudioeditor.utils.CommonUtils
import com.ixlarel.videoaudioeditor.utils.StorageUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_video_select_merging.*

class MediaSelectMergingActivity : BaseActivity() {
    // Tag for the log lines written when a query completes and when the banner ad fails to load.
    val TAG: String = MediaSelectMergingActivity::class.java.simpleName

    // Set only in initData, and only when the launch intent carries ACTION_CREATE_VIDEO. It picks
    // picture mode over video merging for the rest of the screen's life.
    var isCreateVideoFromPicture: Boolean = false

    lateinit var mVideoSelectMergeAdapter: MediaSelectMergeAdapter
    lateinit var mSelectedVideoAdapter: SelectedMediaAdapter
    // Backs the grid of all loaded media, and the tile listeners look items up in it by indexOf.
    val mListOfMedia = ArrayList<Media>()
    // Holds picks in tap order because new picks are appended. Selecting A and then B gives [A,
    // B], and that order is what is sent on.
    val mListOfSelectedMedia = ArrayList<Media>()
    // Passed to both storage queries. In picture mode its filter mode is switched to IMAGES before
    // loading.
    private var mAlbum: Album = Album.getEmptyAlbum()
    // The media query's subscription, disposed with the screen.
    private var mDisposable: Disposable? = null


    companion object {
        /**
         * Opens the screen in video-merging mode, since no ACTION_CREATE_VIDEO extra is added.
         */
        fun intent(basActivity: Activity) {
            val intent = Intent(basActivity, MediaSelectMergingActivity::class.java)
            basActivity.startActivity(intent)
        }

        /**
         * Opens the screen in picture-to-video mode. initData checks only that the key is present,
         * not its boolean value.
         */
        fun intentCreateVideo(basActivity: Activity) {
            val intent = Intent(basActivity, MediaSelectMergingActivity::class.java)
            intent.putExtra(ACTION_CREATE_VIDEO, true)
            basActivity.startActivity(intent)
        }
    }

    // initData must run before initUI and loadMedias, because both read the mode flag and the
    // adapters it creates, and each loaded item is handed straight to the grid adapter.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_select_merging)
        initData()
        initUI()
        loadMedias()
        loadBannerAds()
        // Registered from here to onDestroy, so a merge result sent while this screen is paused
        // is still handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                IntentFilter(EVENT_MERGE_VIDEO))
    }

    private fun initData() {
        if (intent != null && intent.hasExtra(ACTION_CREATE_VIDEO)) {
            isCreateVideoFromPicture = true
            mAlbum.setFilterMode(FilterMode.IMAGES)
        }

        // The grid adapter's tap callback toggles a pick. The strip adapter's cancel callback
        // removes one.
        mVideoSelectMergeAdapter = MediaSelectMergeAdapter(getActivity(),
                mListOfMedia,
                { action ->
                    onClickListener(action)
                }, { action ->
            onLongClickListener(action)
        }
        )
        mSelectedVideoAdapter = SelectedMediaAdapter(getActivity(),
                mListOfSelectedMedia,
                { action ->
                    onClickSelectedListener(action)
                },
                { action ->
                    onCancelSelectedListener(action)
                })
    }

    private fun onLongClickListener(action: Any) {

    }

    private fun onClickSelectedListener(action: Any) {
    }

    // Toggles one grid tile. The Media object is changed in place and then added to or removed
    // from the selection list. For example, picking A and B gives [A, B], and tapping A again
    // leaves [B].
    private fun onClickListener(action: Any) {
        when (action) {
            is Media -> {
                val index = mListOfMedia.indexOf(action);
                if (action.isSelected) {
                    action.isSelected = false
                    mListOfSelectedMedia.remove(action)
                } else {
                    action.isSelected = true
                    mListOfSelectedMedia.add(action)
                }
                mSelectedVideoAdapter.updateValues(mListOfSelectedMedia)
                mSelectedVideoAdapter.notifyDataSetChanged()
                // Writes the same changed object back at its own index so the grid list holds the
                // updated flag before the redraw.
                mListOfMedia.set(index, action)
                mVideoSelectMergeAdapter.notifyDataSetChanged()

                setMsgText()

                // Scrolls the strip to its last index so the newest pick is visible. With [A, B]
                // that is index 1.
                if (mListOfSelectedMedia.size > 0) {
                    rv_selected_videos.smoothScrollToPosition(mListOfSelectedMedia.size-1)
                }
            }
        }
    }


    // Handles the cancel control on a strip item. It clears the flag, refreshes the grid so the
    // tile shows as unselected, and then drops the item from the selection.
    private fun onCancelSelectedListener(action: Any) {
        when (action) {
            is Media -> {
                val index = mListOfMedia.indexOf(action);
                if (action.isSelected) {
                    action.isSelected = false
                }
                mListOfMedia.set(index, action)
                mVideoSelectMergeAdapter.updateValues(mListOfMedia)
                mVideoSelectMergeAdapter.notifyDataSetChanged()

                mListOfSelectedMedia.remove(action)

                mSelectedVideoAdapter.updateValues(mListOfSelectedMedia)
                mSelectedVideoAdapter.notifyDataSetChanged()
                setMsgText()
            }
        }
    }


    // The hint stays visible only while nothing is selected.
    private fun setMsgText() {
        if (mListOfSelectedMedia.size > 0) {
            txt_message_select_video.visibility = View.GONE
        } else {
            txt_message_select_video.visibility = View.VISIBLE
        }
    }

    private fun initUI() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            if (isCreateVideoFromPicture) {
                supportActionBar!!.title = getString(R.string.title_create_video)
            } else {
                supportActionBar!!.title = getString(R.string.title_video_merger)
            }
        }

        // The spacing decoration gets the same column count as the layout manager so gaps line up
        // with the columns.
        val columnCount = columnsCount()
        val itemDecoration = GridSpacingItemDecoration(columnCount, CommonUtils.pxToDp(2, getActivity()), true)
        rv_videos.setHasFixedSize(true)
        rv_videos.layoutManager = StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL)
        rv_videos.itemAnimator = DefaultItemAnimator()
        rv_videos.addItemDecoration(itemDecoration)
        rv_videos.adapter = mVideoSelectMergeAdapter

        rv_selected_videos.setHasFixedSize(true)
        rv_selected_videos.layoutManager = LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false)
        rv_selected_videos.itemAnimator = DefaultItemAnimator()
        rv_selected_videos.adapter = mSelectedVideoAdapter

        if (isCreateVideoFromPicture) {
            txt_message_select_video.setText(R.string.msg_please_select_image_make_videos)
        }
    }

    // Handles the floating button. Both modes need at least two picks, so a size of 2 passes and a
    // size of 1 shows a toast. Each mode passes a new ArrayList built from the picks, in tap
    // order, under LIST_VIDEO.
    fun onClick(v: View) {
        when (v.id) {
            com.ct.video.audio.editor.R.id.fab_merge_videos -> {

                if (isCreateVideoFromPicture) {
                    if (mListOfSelectedMedia.size > 1) {
                        // In picture mode the edit screen receives the picks and this screen
                        // finishes.
                        findViewById<FloatingActionButton>(com.ct.video.audio.editor.R.id.fab_merge_videos).visibility = View.GONE
                        val intent = Intent(getActivity(), VideoEditActivity::class.java)
                        intent.putExtra(LIST_VIDEO, ArrayList(mListOfSelectedMedia))
                        startActivity(intent)
                        finish()
                    } else {
                        CommonUtils.showToast(getActivity(), getString(R.string.msg_please_select_more_than_two_picture))
                    }
                } else {
                    if (mListOfSelectedMedia.size > 1) {
                        // In video mode the loading group is shown and the button hidden. They are
                        // reset only by the broadcast receiver below, on failure or on success.
                        group_loading.visibility = View.VISIBLE
                        findViewById<FloatingActionButton>(com.ct.video.audio.editor.R.id.fab_merge_videos).visibility = View.GONE
                        val intent = Intent(getActivity(), CreateMergeExtractVideoService::class.java)
                        intent.putExtra(LIST_VIDEO, ArrayList(mListOfSelectedMedia))
                        startService(intent)
                    } else {
                        CommonUtils.showToast(getActivity(), getString(R.string.msg_please_select_more_than_two_videos))
                    }
                }

            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        //menu item selected
        when (id) {
            // The toolbar's up arrow is treated the same as a back press.
            android.R.id.home -> {
                // back pressed from action bar
                getActivity().onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Returns this activity wherever a Context or Activity argument is needed.
    private fun getActivity(): Activity {
        return this;
    }

    fun columnsCount(): Int {
        // A portrait screen gets 3 columns. Any other orientation, landscape for example, gets 4.
        return if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 3 else 4
    }

    // The two branches differ only in the query. Picture mode uses getMediasFromStorage with the
    // IMAGES-filtered album, and video mode uses getAllVideosFromStorage. Each query runs on the
    // io scheduler, and results are delivered on the main thread so the adapter is touched only
    // there.
    private fun loadMedias() {
        if (isCreateVideoFromPicture) {
            CPHelper.getMediasFromStorage(getActivity(), mAlbum)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Media> {
                        override fun onSubscribe(d: Disposable) {
                            mDisposable = d
                        }

                        override fun onNext(t: Media) {
                            // Each item's raw size is converted to a display string before the
                            // tile shows it.
                            t.setSizeInUnit(StorageUtil.convertStorage(t.getSize()))
                            mVideoSelectMergeAdapter.add(t);
                        }

                        override fun onComplete() {
                            Log.d(TAG, "onComplete = ")
                            Log.d(TAG, "Vidoes = " + mListOfMedia.size)
                        }

                        override fun onError(e: Throwable) {
                            // On an error the toast shows the throwable's message. Items already
                            // added stay in the grid.
                            CommonUtils.showToast(getActivity(), e.message)
                        }

                    })
        } else {
            // Same handling as the picture branch, but it lists videos from storage.
            CPHelper.getAllVideosFromStorage(getActivity(), mAlbum)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Media> {
                        override fun onSubscribe(d: Disposable) {
                            mDisposable = d
                        }

                        override fun onNext(t: Media) {
                            t.setSizeInUnit(StorageUtil.convertStorage(t.getSize()))
                            mVideoSelectMergeAdapter.add(t);
                        }

                        override fun onComplete() {
                            Log.d(TAG, "onComplete = ")
                            Log.d(TAG, "Vidoes = " + mListOfMedia.size)
                        }

                        override fun onError(e: Throwable) {
                            CommonUtils.showToast(getActivity(), e.message)
                        }

                    })
        }
    }

    override fun onResume() {
        super.onResume()
        // The banner is resumed and paused along with the activity so it does not refresh while
        // the screen is hidden.
        if (adView != null) {
            adView.resume()
        }


    }

    override fun onPause() {
        if (adView != null) {
            adView.pause()
        }
        super.onPause()

    }
    // Only broadcasts with the action EVENT_MERGE_VIDEO reach this receiver. On failure the loading
    // group is hidden and the button comes back so the user can retry. On success it opens the
    // studio screen and closes this one.
    val mMessageReceiver = object : BroadcastReceiver() {
        // The failure extra is checked first, so an intent carrying both extras is treated as a
        // failure. An intent carrying neither extra changes nothing.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (intent.hasExtra(VIDEO_CREATE_FAILED)) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(getActivity(), getString(R.string.msg_video_merging_failed))
                    fab_merge_videos.visibility = View.VISIBLE
                } else if (intent.hasExtra(VIDEO_CREATED)) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(getActivity(), getString(R.string.msg_video_merging_success))
                    MyStudioActivity.intent(getActivity())
                    finish()
                }

            }
        }
    }

    // Loads the banner once. A load failure is only logged with its error code and is not retried.
    private fun loadBannerAds() {
        val adRequest = AdRequest.Builder().build()
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Log.d(TAG, "onAdFailedToLoad = " + errorCode)
            }

        }
        adView.loadAd(adRequest)
    }

    // Releases the banner, unregisters the receiver registered in onCreate, and disposes the media
    // query, so no further items reach the adapter after the screen is gone.
    override fun onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        mDisposable?.dispose()
        super.onDestroy()

    }
}
