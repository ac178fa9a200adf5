/*
 * Stand-in for the JcPlayer audio player library (com.example.jean.jcplayer), which no registry
 * here serves. A strip that names the playing track and plays a playlist of files through
 * android.media.MediaPlayer.
 */
package com.example.jean.jcplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener;
import com.example.jean.jcplayer.model.JcAudio;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class JcPlayerView extends LinearLayout {
    private final TextView titleView;
    private MediaPlayer mediaPlayer;
    private List<JcAudio> myPlaylist;
    private JcAudio current;
    private JcPlayerManagerListener jcPlayerManagerListener;

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a title line is shown, whereas the library's JcPlayerView has its own playback
        // controls and seek bar.
        titleView = new TextView(context);
        titleView.setPadding(16, 16, 16, 16);
        addView(titleView);
    }

    public JcPlayerManagerListener getJcPlayerManagerListener() {
        return jcPlayerManagerListener;
    }

    public void setJcPlayerManagerListener(JcPlayerManagerListener listener) {
        this.jcPlayerManagerListener = listener;
    }

    public List<JcAudio> getMyPlaylist() {
        return myPlaylist;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Takes the playlist; each entry whose file is missing goes to the listener.
     */
    public void initPlaylist(List<JcAudio> playlist, OnInvalidPathListener invalidPathListener) {
        myPlaylist = playlist;
        for (JcAudio audio : playlist) {
            if (audio.getPath() == null || !new File(audio.getPath()).exists()) {
                invalidPathListener.onPathError(audio);
            }
        }
    }

    public void playAudio(JcAudio audio) {
        current = audio;
        titleView.setText(audio.getTitle());
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(player -> {
                    if (jcPlayerManagerListener != null) {
                        jcPlayerManagerListener.onCompletedAudio();
                    }
                });
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audio.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            // This stub reports only playing, pause, completion and errors; it never calls
            // onPreparedAudio, onTimeChanged, onContinueAudio or onStopped, which the library's
            // player does.
            if (jcPlayerManagerListener != null) {
                jcPlayerManagerListener.onPlaying(new JcStatus(audio));
            }
        } catch (IOException | RuntimeException e) {
            if (jcPlayerManagerListener != null) {
                jcPlayerManagerListener.onJcpError(e);
            }
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            if (jcPlayerManagerListener != null) {
                jcPlayerManagerListener.onPaused(new JcStatus(current));
            }
        }
    }

    public void kill() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
