// Stand-in for the Google Mobile Ads service (no registry serves it), written from the project's callers.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the real class has more callbacks.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
