/*
 * Stand-in for the JcPlayer audio player library (com.example.jean.jcplayer), which no registry
 * here serves. The player's state at one moment.
 */
package com.example.jean.jcplayer.general;

import com.example.jean.jcplayer.model.JcAudio;

public class JcStatus {
    public enum PlayState { PREPARING, PLAY, PAUSE, STOP, CONTINUE }

    private final JcAudio jcAudio;
    private final PlayState playState;

    public JcStatus(JcAudio jcAudio, PlayState playState) {
        this.jcAudio = jcAudio;
        this.playState = playState;
    }

    public JcAudio getJcAudio() {
        return jcAudio;
    }

    public PlayState getPlayState() {
        return playState;
    }
}
