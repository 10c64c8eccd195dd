// Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: it never has an
// ad, so the app's no-ad paths run.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
