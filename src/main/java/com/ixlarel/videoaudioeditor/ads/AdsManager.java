/*
 * Keeps one interstitial ad for the whole process, created on the first getInstance call and
 * reused by every later caller. Screens call loadInterstitialAds ahead of time and
 * showInterstitialAd later. Both methods check isLoaded first, so a repeated load is skipped, and
 * a show before loading finishes does nothing.
 */
package com.ixlarel.videoaudioeditor.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one interstitial ad the screens share.
 */
public class AdsManager {

    private static AdsManager instance;
    private final InterstitialAd mInterstitialAd;

    private AdsManager(Context context) {
        // The application context means the long-lived singleton does not hold on to the activity
        // that first asked for it.
        mInterstitialAd = new InterstitialAd(context.getApplicationContext());
    }

    public static synchronized AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager(context);
        }
        return instance;
    }

    public static InterstitialAd getmInterstitialAd(Context context) {
        return getInstance(context).mInterstitialAd;
    }

    public void loadInterstitialAds() {
        if (!mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
