/*
 * Sends the user out of the app, either to a plain-text share chooser or to the app's store page.
 */
package com.ixlarel.videoaudioeditor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class GernalHelper {

    public static void shareApp(Activity activity, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // A null chooser title leaves the system's default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Opens the app's page in the store app, or in the browser where there is no store app.
     */
    public static void rateUs(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme opens the store app. With no store app installed, startActivity
            // throws ActivityNotFoundException and the web page for the same package opens
            // instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
