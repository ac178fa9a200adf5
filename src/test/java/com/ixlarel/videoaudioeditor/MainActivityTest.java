package com.ixlarel.videoaudioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.ixlarel.videoaudioeditor.ui.MainActivity;
import com.ixlarel.videoaudioeditor.ui.MyStudioActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithItsActionsAndTheBannerPlace() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.myWork, R.id.trimVedio, R.id.createvideo, R.id.mergeVideo, R.id.recordAudio,
                R.id.extractAudio, R.id.trimAudio, R.id.shareApp, R.id.rateApp, R.id.adView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void grantedActionOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.myWork).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyStudioActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void shareAndRateStartTheChooserAndTheStorePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.shareApp).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.ixlarel.videoaudioeditor"));
        activity.findViewById(R.id.rateApp).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.ixlarel.videoaudioeditor", store.getDataString());
        assertNotNull(store);
    }
}
