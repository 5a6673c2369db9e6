// Stand-in for the Google Mobile Ads service (no registry serves it), written from the project's callers.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * There is no ad server: loadAd makes the ad loaded at once, and show() shows nothing, unloads it and
 * tells the listener the ad was closed.
 */
public class InterstitialAd {

    private AdListener adListener;

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored; the real class needs one before loading.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        // This is always false here, with no request ever pending.
        return false;
    }

    public void show() {
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
