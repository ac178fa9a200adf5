/*
 * Stand-in for the JcPlayer audio player library (com.example.jean.jcplayer), which no registry
 * here serves. Told of a playlist entry whose file is missing.
 */
package com.example.jean.jcplayer.general.errors;

import com.example.jean.jcplayer.model.JcAudio;

public interface OnInvalidPathListener {
    void onPathError(JcAudio jcAudio);
}
