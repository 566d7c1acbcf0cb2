// Stand-in for the ads SDK's full-screen ad, which no registry here serves: it never fills an
// ad, so it is never loaded and never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Fixed false; the SDK's is true once loaded.
        return false;
    }

    public void show() {
    }
}
