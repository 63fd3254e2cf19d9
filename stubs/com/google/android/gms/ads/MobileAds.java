// Stand-in for Google Mobile Ads' MobileAds, written for this project: ad services are not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        // Nothing to set up: the stand-in ads never fill.
    }
}
