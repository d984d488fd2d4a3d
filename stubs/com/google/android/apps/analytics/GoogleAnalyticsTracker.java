package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Analytics tracker, which no registry serves. It keeps tracked events in
 * memory and dispatch only writes them to the log: nothing leaves the machine.
 */
public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";

    private static GoogleAnalyticsTracker sInstance;

    private final List<String> mPending = new ArrayList<String>();

    private String mAccountId;

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsTracker();
        }
        return sInstance;
    }

    public void start(String accountId, Context context) {
        mAccountId = accountId;
    }

    public void trackEvent(String category, String action, String label, int value) {
        mPending.add(category + "/" + action + "/" + label + "/" + value);
    }

    public void dispatch() {
        for (String event : mPending) {
            Log.d(TAG, mAccountId + " " + event);
        }
        mPending.clear();
    }

    public void stop() {
        mPending.clear();
    }
}
