/*
 * Stand-in for the bravobit FFmpeg-Android library (nl.bravobit.ffmpeg), which no registry here
 * serves. What a caller hears of one ffmpeg run, on the main thread.
 */
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFinish() {
    }
}
