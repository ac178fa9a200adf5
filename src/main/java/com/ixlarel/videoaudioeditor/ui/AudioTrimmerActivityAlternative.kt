/*
 * Screen that only inflates activity_audio_trim_alternative; its companion launcher opens it with
 * startActivityForResult, so any result it sets returns to the calling activity's onActivityResult
 * under the requestCode that caller passed.
 */
package com.ixlarel.videoaudioeditor.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ixlarel.videoaudioeditor.R

class AudioTrimmerActivityAlternative : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_audio_trim_alternative)
    }




    companion object{
        fun intent(activity: Activity, requestCode:Int) {
            val intent = Intent(activity, AudioTrimmerActivityAlternative::class.java)

            activity.startActivityForResult(intent, requestCode)
        }
    }

}
