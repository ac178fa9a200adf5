/*
 * Owns one notification channel id and hands out builders bound to it for the service's
 * notifications.
 */
package com.ixlarel.videoaudioeditor.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixlarel.videoaudioeditor.R;

/**
 * Builds the service's notifications on a channel of their own, made on first use.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "video_audio_editor_jobs";
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        // Channels exist from Android 8 on. Creating a channel that already exists with the same
        // values does nothing, so every new helper can repeat this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        // On versions before Android 8, the compat builder ignores the channel id.
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }
}
