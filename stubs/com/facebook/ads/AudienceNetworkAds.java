// Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: it never has an
// ad, so the app's no-ad paths run.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing; the real call starts the ad SDK.
     */
    public static void initialize(Context context) {
    }
}
