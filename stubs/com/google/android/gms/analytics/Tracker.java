/*
 * Stand-in for com.google.android.gms.analytics.Tracker of play-services-analytics (not served by
 * any Maven registry). It keeps the fields set on it and every hit it is sent (each hit merged with
 * those fields, as the hit would have gone out) and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    /** The field stays set for every later hit until replaced; a null value removes it. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        hits.add(Collections.unmodifiableMap(sent));
    }

    /** The hits sent so far, oldest first (a live list: a test may clear it). */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
