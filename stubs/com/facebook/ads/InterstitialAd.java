// Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: it never has an
// ad, so the app's no-ad paths run.
package com.facebook.ads;

import android.content.Context;

/** Never loads: isAdLoaded stays false and show has nothing to show. */
public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * The listener is dropped, so no ad callback ever arrives; the real ad keeps it.
     */
    public void setAdListener(InterstitialAdListener adListener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
