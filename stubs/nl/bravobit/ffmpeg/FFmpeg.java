/*
 * Stand-in for the bravobit FFmpeg-Android library (nl.bravobit.ffmpeg), which no registry here
 * serves. It hands each command to the machine's own `ffmpeg` (Debian's package): the arguments
 * as given, every line ffmpeg prints to onProgress, then onSuccess or onFailure and onFinish, all
 * on the main thread.
 */
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored here, while the library uses it to find the ffmpeg binary bundled
     * with the app.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * The library checks the device's CPU and its bundled binary, but this only checks whether the
     * machine's own ffmpeg runs.
     */
    public boolean isSupported() {
        try {
            return new ProcessBuilder("ffmpeg", "-version").start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    public FFtask execute(String[] cmd, final ExecuteBinaryResponseHandler handler) {
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        final Process[] process = new Process[1];
        final boolean[] quit = new boolean[1];
        handler.onStart();
        Thread thread = new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                synchronized (process) {
                    if (quit[0]) {
                        throw new IOException("quit before start");
                    }
                    process[0] = new ProcessBuilder(command).redirectErrorStream(true)
                            .redirectInput(new File("/dev/null")).start();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(process[0].getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    final String message = line;
                    output.append(line).append('\n');
                    mainHandler.post(() -> handler.onProgress(message));
                }
                success = process[0].waitFor() == 0 && !quit[0];
            } catch (IOException | InterruptedException e) {
                output.append(e.getMessage());
            }
            final boolean succeeded = success;
            final String result = output.toString();
            mainHandler.post(() -> {
                if (succeeded) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }, "ffmpeg");
        thread.start();
        return () -> {
            synchronized (process) {
                quit[0] = true;
                if (process[0] != null) {
                    process[0].destroy();
                }
            }
        };
    }
}
