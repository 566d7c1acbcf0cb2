// Stand-in for the ads SDK's banner view, which no registry here serves: layouts inflate it, and
// it never fills an ad, so it stays empty and its listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Ignores the request; the SDK's AdView fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
