/*
 * Stand-in for the bravobit FFmpeg-Android library (nl.bravobit.ffmpeg), which no registry here
 * serves. One running ffmpeg.
 */
package nl.bravobit.ffmpeg;

public interface FFtask {
    void sendQuitSignal();
}
