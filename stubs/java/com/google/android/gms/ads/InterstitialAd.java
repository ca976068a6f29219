/*
 * Stand-in for the ads SDK's interstitial (not served here): there is no ad network, so an ad
 * never loads and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String mAdUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "no ad network: " + mAdUnitId + " does not load");
    }

    public boolean isLoaded() {
        // Always false here, unlike the SDK after a load.
        return false;
    }

    public void show() {
    }
}
