// Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: it never has an
// ad, so the app's no-ad paths run.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty banner: loadAd finds no ad, so the listener is never called. */
public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * The listener is dropped; the real AdView keeps it for its ad callbacks.
     */
    public void setAdListener(AdListener adListener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
