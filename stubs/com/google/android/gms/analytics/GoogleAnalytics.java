/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics of play-services-analytics (not
 * served by any Maven registry). An analytics service is not rebuilt: this one hands out trackers
 * that keep the hits they are sent and send nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<>();
    private int localDispatchPeriod;
    private boolean advertisingIdCollection;

    private GoogleAnalytics() {
    }

    /** One instance per process, whatever context is passed. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** Seconds between dispatches; kept only, since nothing is dispatched. */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** There is nowhere to send hits to: the trackers keep them. */
    public void dispatchLocalHits() {
    }

    /** The trackers made so far, in order (for tests to read their hits). */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(trackers);
    }
}
