/*
 * Stand-in for the PhotoMovie library (com.hw.photomovie), a GL renderer no registry here serves.
 * Plain stand-in: the recorder draws no filter or transition; it hands the movie's pictures (and
 * the music, if set) to ffmpeg, through the FFmpeg stand-in, and writes the configured .mp4.
 */
package com.hw.photomovie.record;

import android.content.Context;

import com.hw.photomovie.model.PhotoData;
import com.hw.photomovie.render.GLSurfaceMovieRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class GLMovieRecorder {
    /** How long each picture shows. */
    private static final int PHOTO_DURATION_MS = 2000;
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    private final Context context;
    private int width;
    private int height;
    private int bitRate;
    private int frameRate;
    private String outputPath;
    private String musicPath;
    private GLSurfaceMovieRenderer dataSource;

    public interface OnRecordListener {
        void onRecordFinish(boolean success);

        void onRecordProgress(int recordedDuration, int totalDuration);
    }

    public GLMovieRecorder(Context context) {
        this.context = context;
    }

    /**
     * The iFrameInterval argument is ignored here, while the library passes it to the video
     * encoder as the key-frame interval.
     */
    public void configOutput(int width, int height, int bitRate, int frameRate, int iFrameInterval, String outputPath) {
        // The encoder wants even sides.
        this.width = Math.max(2, width / 2 * 2);
        this.height = Math.max(2, height / 2 * 2);
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.outputPath = outputPath;
    }

    public void setMusic(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setDataSource(GLSurfaceMovieRenderer dataSource) {
        this.dataSource = dataSource;
    }

    public void startRecord(final OnRecordListener listener) {
        List<PhotoData> photos = dataSource.getPhotoMovie().getPhotoSource().getSourceData();
        final int total = photos.size() * PHOTO_DURATION_MS;
        List<String> command = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < photos.size(); i++) {
            command.add("-loop");
            command.add("1");
            command.add("-t");
            command.add(String.valueOf(PHOTO_DURATION_MS / 1000f));
            command.add("-i");
            command.add(photos.get(i).getUri());
            filter.append(String.format(Locale.US, "[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease,"
                    + "pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=%d[v%d];", i, width, height, width, height, frameRate, i));
        }
        for (int i = 0; i < photos.size(); i++) {
            filter.append("[v").append(i).append(']');
        }
        filter.append("concat=n=").append(photos.size()).append(":v=1:a=0,format=yuv420p[v]");
        if (musicPath != null) {
            command.add("-i");
            command.add(musicPath);
        }
        command.add("-filter_complex");
        command.add(filter.toString());
        command.add("-map");
        command.add("[v]");
        if (musicPath != null) {
            command.add("-map");
            command.add(photos.size() + ":a");
        }
        command.add("-b:v");
        command.add(String.valueOf(bitRate));
        command.add("-t");
        command.add(String.valueOf(total / 1000f));
        command.add(outputPath);
        FFmpeg.getInstance(context).execute(command.toArray(new String[0]), new ExecuteBinaryResponseHandler() {
            @Override
            public void onProgress(String message) {
                Matcher time = TIME.matcher(message);
                if (time.find()) {
                    int recorded = ((Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2))) * 60
                            + Integer.parseInt(time.group(3))) * 1000 + Integer.parseInt(time.group(4)) * 10;
                    listener.onRecordProgress(Math.min(recorded, total), total);
                }
            }

            @Override
            public void onSuccess(String message) {
                listener.onRecordFinish(true);
            }

            @Override
            public void onFailure(String message) {
                listener.onRecordFinish(false);
            }
        });
    }
}
