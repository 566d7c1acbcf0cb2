/*
 * Keeps one shared instance, created on the first getInstance call, and the last interstitial it
 * loaded. This code never shows a banner directly: an AdView becomes visible only from its
 * listener, so its layout must start it hidden. loadInterstitial has to run before
 * showInterstitial, which otherwise does nothing.
 */
package com.mirerel.recovmy.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mirerel.recovmy.R;

/**
 * Requests and shows the app's ads: the banners on the scan screen and in the result dialog, and
 * one interstitial. Here the ads SDK is the stand-in in stubs/, which never fills an ad.
 */
public class AdManager {

    private static AdManager instance;

    private InterstitialAd interstitialAd;

    /**
     * Synchronized so two first calls cannot create two instances; the context argument is not
     * used.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The banner is shown only once an ad has loaded into it.
     */
    public void loadBanner(final AdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadInterstitial(Activity activity) {
        // Replaces any earlier interstitial, so only the latest one can be shown.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows nothing until an interstitial has loaded.
     */
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void showDialogAd(Dialog dialog) {
        // The dialog's layout must contain adViewDialog; findViewById returns null otherwise and
        // loadBanner would throw.
        loadBanner(dialog.findViewById(R.id.adViewDialog));
    }
}
