// Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: it never has an
// ad, so the app's no-ad paths run.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
