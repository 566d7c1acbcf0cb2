// Stand-in for the ads SDK's AdListener, which no registry here serves: the stand-in never fills
// an ad, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
