/*
 * Lets an object be handed the analytics tracker it reports to.
 */
package fenlaro.dames.util;

import com.google.android.gms.analytics.Tracker;

/**
 * Takes the analytics tracker.
 */
public interface TrackerAware {

    void setTracker(Tracker tracker);
}
