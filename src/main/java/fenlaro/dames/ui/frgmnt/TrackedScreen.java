package fenlaro.dames.ui.frgmnt;

import com.google.android.gms.analytics.Tracker;

/**
 * A page that can be closed and tracked by analytics.
 */
public interface TrackedScreen {

    /**
     * Custom behaviour related to closing this page.
     */
    void close();

    /**
     * Some actions to execute after closing this screen.
     */
    void onClosed();

    /**
     * Log appropriate event .
     */
    void trackScreen();

    /**
     * inject the default tracker instance to analytics screen instance
     */
    void setTracker(Tracker tracker);
}
