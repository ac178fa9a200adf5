/*
 * Checks the home screen. Its action buttons and banner place are visible, and a tap with
 * permissions opens the matching screen. Missing storage or microphone permissions are requested
 * under the app's request codes. The base class grants all three permissions, so tests revoke them
 * with denyPermissions before building the activity, then answer the request by calling
 * onRequestPermissionsResult directly. Share and rate are checked through the intents they start.
 */
package com.ixlarel.videoaudioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixlarel.videoaudioeditor.AppConstantsKt.RC_READ_WRITE;
import static com.ixlarel.videoaudioeditor.AppConstantsKt.RC_READ_WRITE_RECORD_MIC;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.ixlarel.videoaudioeditor.ui.MainActivity;
import com.ixlarel.videoaudioeditor.ui.MyStudioActivity;
import com.ixlarel.videoaudioeditor.ui.VideoSelectActivity;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithItsActionsAndTheBannerPlace() {
        // Built without an intent; setup brings it to visible so every listed view can be checked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // adView is the banner's place and has to be visible along with the action buttons.
        for (int id : new int[]{R.id.myWork, R.id.trimVedio, R.id.createvideo, R.id.mergeVideo, R.id.recordAudio,
                R.id.extractAudio, R.id.trimAudio, R.id.shareApp, R.id.rateApp, R.id.adView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void grantedActionOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The base class granted the permissions, so myWork opens MyStudioActivity directly.
        activity.findViewById(R.id.myWork).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyStudioActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutStorageAnActionAsksAndProceedsOnceGranted() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Denied before the activity is built, so the trimVedio tap finds storage missing.
        shadowOf(app).denyPermissions(storage);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.trimVedio).performClick();
        // Robolectric records the request instead of prompting: its code must be RC_READ_WRITE,
        // and the system prompt appears as an ACTION_REQUEST_PERMISSIONS start.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(RC_READ_WRITE, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // The permissions are granted first and the answer is then replayed, so the pending
        // trimVedio action goes on to VideoSelectActivity.
        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(RC_READ_WRITE, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(VideoSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permanentDenialOpensTheAppSettingsDialog() {
        String[] all = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
        // All three permissions are denied, so recordAudio asks under RC_READ_WRITE_RECORD_MIC.
        shadowOf(app).denyPermissions(all);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.recordAudio).performClick();
        assertEquals(RC_READ_WRITE_RECORD_MIC, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // With every permission answered as denied, the screen must start easypermissions'
        // AppSettingsDialogHolderActivity.
        activity.onRequestPermissionsResult(RC_READ_WRITE_RECORD_MIC, all, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareAndRateStartTheChooserAndTheStorePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.shareApp).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and its text must contain the
        // package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.ixlarel.videoaudioeditor"));
        activity.findViewById(R.id.rateApp).performClick();
        // Rate opens the market details URI for this package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.ixlarel.videoaudioeditor", store.getDataString());
        assertNotNull(store);
    }
}
