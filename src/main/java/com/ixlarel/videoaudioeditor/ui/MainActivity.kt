/*
 * Home screen that sends each tile tap to an editing feature, gated by storage permission (plus
 * RECORD_AUDIO for the audio features) and an optional interstitial ad. Each feature method
 * follows the same path: with permission it either shows the loaded interstitial with a close
 * listener that opens the destination, or opens the destination directly; without permission it
 * requests under a code tied to that feature. Results come back through EasyPermissions into
 * requestAgainOrPerformAction, which re-runs the matching feature method so the check happens
 * again. A banner AdView is loaded in onCreate and follows the activity lifecycle.
 */
package com.ixlarel.videoaudioeditor.ui

import android.Manifest
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ixlarel.videoaudioeditor.RC_READ_WRITE
import com.ixlarel.videoaudioeditor.RC_READ_WRITE_CREATE_VIDEO
import com.ixlarel.videoaudioeditor.RC_READ_WRITE_EXTRACT_AUDIO
import com.ixlarel.videoaudioeditor.RC_READ_WRITE_MEDIA_SELECT_MERGE
import com.ixlarel.videoaudioeditor.RC_READ_WRITE_MY_STUDIO
import com.ixlarel.videoaudioeditor.RC_READ_WRITE_RECORD
import com.ixlarel.videoaudioeditor.RC_READ_WRITE_RECORD_MIC
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.ads.AdsManager
import com.ixlarel.videoaudioeditor.utils.GernalHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Log tag for the banner failure listener; it holds the class's simple name, "MainActivity".
     */
    val TAG = MainActivity::class.java.simpleName

    /**
     * Tile views bound in onCreate; being lateinit, reading them before the findViewById calls
     * below throws UninitializedPropertyAccessException.
     */
    private lateinit var myWork: ImageView
    private lateinit var trimVedio: ImageView
    private lateinit var createVedio: ImageView
    private lateinit var recordAudio: ImageView
    private lateinit var extractAudio: ImageView
    private lateinit var trimAudio: ImageView
    private lateinit var shareApp: ImageView
    private lateinit var rateApp: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //init Ads
        AdsManager.getInstance(getActivity()).loadInterstitialAds()
        // Must follow setContentView, since it looks up R.id.adView in the inflated layout.
        loadBannerAds()

        myWork = findViewById(R.id.myWork)
        trimVedio = findViewById(R.id.trimVedio)
        createVedio = findViewById(R.id.createvideo)
        recordAudio = findViewById(R.id.recordAudio)
        extractAudio = findViewById(R.id.extractAudio)
        trimAudio = findViewById(R.id.trimAudio)
        shareApp = findViewById(R.id.shareApp)
        rateApp = findViewById(R.id.rateApp)


        // Taps only dispatch; each feature method re-checks permission and ad state itself on
        // every tap instead of relying on anything computed in onCreate.
        myWork.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Toast.makeText(applicationContext, "Hi Clicked", Toast.LENGTH_LONG).show()
                myStudioIntent()
            }
        })


        trimVedio.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

               cutVideo()
            }

        })



        createVedio.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                createVideo()
            }
        })

        recordAudio.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                recordAudio()
            }
        })


        extractAudio.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                extractAudio()
            }
        })


        trimAudio.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                audioCutter()
            }
        })

        // Share and rate call GernalHelper directly, with no permission check or interstitial.
        shareApp.setOnClickListener(View.OnClickListener {
            GernalHelper.shareApp(getActivity(),getString(R.string.msg_download_app))
        })

        rateApp.setOnClickListener(View.OnClickListener {
            GernalHelper.rateUs(getActivity())
        })

        findViewById<ImageView>(R.id.mergeVideo).setOnClickListener { mergeVideo() }

    }

    /**
     * Worked path: with storage granted and an interstitial loaded, the tap installs a close
     * listener and shows the ad, and intentCreateVideo runs only after the user dismisses it; with
     * no ad loaded it runs at once; without permission nothing opens until the
     * RC_READ_WRITE_CREATE_VIDEO request comes back.
     */
    private fun createVideo() {
        if (hasReadWritePermission()) {
            if (AdsManager.getmInterstitialAd(getActivity()).isLoaded) {
                // The listener is set right before showing and replaces whatever an earlier tap
                // installed, so closing the ad opens the destination of the latest tap.
                AdsManager.getmInterstitialAd(getActivity()).setAdListener(object: AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                      MediaSelectMergingActivity.intentCreateVideo(getActivity())
                    }
                })
                AdsManager.getInstance(getActivity()).showInterstitialAd()
            } else {
                MediaSelectMergingActivity.intentCreateVideo(getActivity())
            }
        } else {
            requestWriteReadPermission(RC_READ_WRITE_CREATE_VIDEO)
        }
    }

    /**
     * Same flow as createVideo, ending in VideoSelectActivity.intentExtractAudio or a request
     * under RC_READ_WRITE_EXTRACT_AUDIO.
     */
    private fun extractAudio() {
        if (hasReadWritePermission()) {
            if (AdsManager.getmInterstitialAd(getActivity()).isLoaded) {
                AdsManager.getmInterstitialAd(getActivity()).setAdListener(object: AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        VideoSelectActivity.intentExtractAudio(getActivity())
                    }
                })
                AdsManager.getInstance(getActivity()).showInterstitialAd()
            } else {
                VideoSelectActivity.intentExtractAudio(getActivity())
            }
        } else {
            requestWriteReadPermission(RC_READ_WRITE_EXTRACT_AUDIO)
        }
    }

    private fun audioCutter() {
        // The audio actions also need RECORD_AUDIO, so they use the three-permission check and
        // request under their own codes.
        if (hasAudioReadWritePermission()) {
            if (AdsManager.getmInterstitialAd(getActivity()).isLoaded) {
                AdsManager.getmInterstitialAd(getActivity()).setAdListener(object: AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        AudioSelectActivity.intentAudioCutter(getActivity())
                    }
                })
                AdsManager.getInstance(getActivity()).showInterstitialAd()
            } else {
                AudioSelectActivity.intentAudioCutter(getActivity())
            }
        } else {
            requestRecordAudioWriteReadPermission(RC_READ_WRITE_RECORD)
        }
    }

    /**
     * Same flow, opening MediaSelectMergingActivity through intent rather than intentCreateVideo;
     * its own request code keeps its permission result from re-running createVideo.
     */
    private fun mergeVideo() {
        if (hasReadWritePermission()) {
            if (AdsManager.getmInterstitialAd(getActivity()).isLoaded) {
                AdsManager.getmInterstitialAd(getActivity()).setAdListener(object: AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        MediaSelectMergingActivity.intent(getActivity())
                    }
                })
                AdsManager.getInstance(getActivity()).showInterstitialAd()
            } else {
                MediaSelectMergingActivity.intent(getActivity())
            }
        } else {
            requestWriteReadPermission(RC_READ_WRITE_MEDIA_SELECT_MERGE)
        }
    }

    /**
     * Uses the three-permission set; RC_READ_WRITE_RECORD_MIC differs from audioCutter's
     * RC_READ_WRITE_RECORD, so a grant re-runs recording and not the cutter.
     */
    private fun recordAudio() {
        if (hasAudioReadWritePermission()) {
            if (AdsManager.getmInterstitialAd(getActivity()).isLoaded) {
                AdsManager.getmInterstitialAd(getActivity()).setAdListener(object: AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        AudioTrimmerActivity.intentRecordAudio(getActivity())
                    }
                })
                AdsManager.getInstance(getActivity()).showInterstitialAd()
            } else {
                AudioTrimmerActivity.intentRecordAudio(getActivity())
            }
        } else {
            requestRecordAudioWriteReadPermission(RC_READ_WRITE_RECORD_MIC)
        }
    }

    /**
     * Same flow for the myWork tile, opening MyStudioActivity or requesting under
     * RC_READ_WRITE_MY_STUDIO.
     */
    private fun myStudioIntent() {
        if (hasReadWritePermission()) {
            if (AdsManager.getmInterstitialAd(getActivity()).isLoaded) {
                AdsManager.getmInterstitialAd(getActivity()).setAdListener(object: AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        MyStudioActivity.intent(getActivity())
                    }
                })
                AdsManager.getInstance(getActivity()).showInterstitialAd()
            } else {
                MyStudioActivity.intent(getActivity())
            }
        } else {
            requestWriteReadPermission(RC_READ_WRITE_MY_STUDIO)
        }
    }

    /**
     * Same flow for the trim-video tile; its code is the plain RC_READ_WRITE, which
     * requestAgainOrPerformAction maps back here.
     */
    private fun cutVideo() {
        if (hasReadWritePermission()) {
            if (AdsManager.getmInterstitialAd(getActivity()).isLoaded) {
                AdsManager.getmInterstitialAd(getActivity()).setAdListener(object: AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        VideoSelectActivity.intent(getActivity())
                    }
                })
                AdsManager.getInstance(getActivity()).showInterstitialAd()
            } else {
                VideoSelectActivity.intent(getActivity())
            }
        } else {
            requestWriteReadPermission(RC_READ_WRITE)
        }
    }

    /**
     * Returns this as an Activity, so code inside anonymous listeners gets the activity rather
     * than the listener object that `this` would name there.
     */
    private fun getActivity() : Activity{
        return this
    }

    /**
     * Forwarding to EasyPermissions is what turns the system result into calls to
     * onPermissionsGranted or onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Once a permission is permanently denied, another request returns denied without a
        // prompt, so the settings dialog is the way forward.
        if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
            AppSettingsDialog.Builder(getActivity()).build().show()
        } else {
           // Re-running the feature re-checks, finds permission still missing and asks again.
           requestAgainOrPerformAction(requestCode)
        }
    }


    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The feature is re-run rather than opened directly, so its check must pass for the whole
        // set; after a partial grant the check fails and it requests again.
        requestAgainOrPerformAction(requestCode)
    }

    /**
     * Maps each request code back to the feature that asked. Example: a trim-video tap without
     * storage permission requests under RC_READ_WRITE; on grant this calls cutVideo, which now
     * passes the check and shows the ad or opens VideoSelectActivity. A code not listed does
     * nothing, and codes must stay distinct or a result re-runs the wrong feature.
     */
    private fun requestAgainOrPerformAction(requestCode: Int) {
        when(requestCode) {
            RC_READ_WRITE -> {
               cutVideo()
            }

            RC_READ_WRITE_EXTRACT_AUDIO -> {
                extractAudio()
            }
            RC_READ_WRITE_MY_STUDIO -> {
                myStudioIntent()
            }

            RC_READ_WRITE_MEDIA_SELECT_MERGE -> {
                mergeVideo()
            }
            RC_READ_WRITE_RECORD -> {
                audioCutter()
            }
            RC_READ_WRITE_CREATE_VIDEO -> {
                createVideo()
            }
            RC_READ_WRITE_RECORD_MIC -> {
                recordAudio()
            }

        }
    }


    /**
     * This set must match requestWriteReadPermission, or a grant never satisfies the check.
     */
    private fun hasReadWritePermission(): Boolean {
        val perms = arrayOf    (WRITE_EXTERNAL_STORAGE,READ_EXTERNAL_STORAGE)
        return EasyPermissions.hasPermissions(getActivity(),*perms)
    }

    /**
     * Storage set plus RECORD_AUDIO; it must match requestRecordAudioWriteReadPermission for the
     * same reason as the pair above.
     */
    private fun hasAudioReadWritePermission(): Boolean {
        val perms = arrayOf    (WRITE_EXTERNAL_STORAGE,READ_EXTERNAL_STORAGE, RECORD_AUDIO)
        return EasyPermissions.hasPermissions(getActivity(),*perms)
    }

    /**
     * The request code comes back unchanged to requestAgainOrPerformAction; EasyPermissions shows
     * the rationale string before asking when one is due.
     */
    private fun requestWriteReadPermission(reqCode:Int) {
        EasyPermissions.requestPermissions(
                getActivity(),
                getString(R.string.msg_permission_please_give_us_storage_permission),reqCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun requestRecordAudioWriteReadPermission(reqCode:Int) {
        EasyPermissions.requestPermissions(
                getActivity(),
                getString(R.string.msg_permission_please_give_us_storage_permission),reqCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE, RECORD_AUDIO)
    }


    private fun loadBannerAds() {

        val adRequest = AdRequest.Builder().build()

        // The listener is attached before loadAd, so a failed first load is still logged with its
        // error code under TAG.
        findViewById<AdView>(R.id.adView).setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(error: Int) {
                super.onAdFailedToLoad(error)
                Log.d(TAG, "onAdFailedToLoad = $error")
            }
        })
        findViewById<AdView>(R.id.adView).loadAd(adRequest)

    }


    override fun onResume() {
        super.onResume()
        // Null checks cover a layout without R.id.adView; resume runs after super.onResume, while
        // pause and destroy run before their super calls.
        if (findViewById<AdView>(R.id.adView) != null) {
            findViewById<AdView>(R.id.adView).resume()
        }
    }

    override fun onPause() {
        if (findViewById<AdView>(R.id.adView) != null) {
            findViewById<AdView>(R.id.adView).pause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        // After destroy the banner AdView must not be loaded, paused or resumed again.
        if (findViewById<AdView>(R.id.adView) != null) {
            findViewById<AdView>(R.id.adView).destroy()
        }
        super.onDestroy()
    }
}
