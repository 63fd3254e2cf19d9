// Stand-in for Facebook Audience Network's InterstitialAd, written for this project: requests
// never fill, isAdLoaded() stays false and nothing is ever shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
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

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
        // Never loaded, so there is nothing to show.
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
