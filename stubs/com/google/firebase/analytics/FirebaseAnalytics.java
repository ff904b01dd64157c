// Stand-in for Firebase Analytics (not on Maven Central, and it would send to Google): each logged
// event, its name and a copy of its parameters, is recorded in memory for this application.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());

    private final Context context;
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    // One instance per application; a new Application (a new Robolectric test) starts with no events.
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
            events.clear();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    // Recorded only while collection is enabled.
    public void logEvent(String name, Bundle params) {
        if (collectionEnabled)
            events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
    }

    // The events logged so far, oldest first.
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        return events;
    }
}
