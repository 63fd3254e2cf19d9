// Stand-in for Facebook Audience Network's InterstitialAd, written for this project: requests
// never fill and nothing is ever shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports a no-fill error to the listener straight away. */
    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, AdError.NO_FILL);
        }
    }

    public void show() {
        // Never loaded, so there is nothing to show.
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
