/*
 * Application subclass that stores itself in a static field and lazily starts one shared Google
 * Analytics tracker. The two static helpers use that tracker to record about-page and download
 * events. getTracker reads sInstance, so it works only after onCreate has assigned it. onCreate
 * also initialises BrowserPackageName for the rest of the process.
 */
package dolphin.widget.bookmarks.common;

import android.app.Application;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class BookmarkApplication extends Application {

    public static BookmarkApplication sInstance;
    private static final String TAG = BookmarkApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        // Assigned first so that getTracker, called at the end of onCreate, has a context to start
        // the tracker with.
        sInstance = this;
        super.onCreate();
        BrowserPackageName.init(this);
        Log.d(TAG, "BookmarkApplication started.");
        getTracker();
    }

    private static GoogleAnalyticsTracker sTracker;
    private static final String GOOGLE_TRACKER_KEY = "UA-XXXXXXXX-X";

    public static GoogleAnalyticsTracker getTracker() {
        if (sTracker == null) {
            // Created and started only on the first call; later calls return the same tracker.
            sTracker = GoogleAnalyticsTracker.getInstance();
            sTracker.start(GOOGLE_TRACKER_KEY, sInstance.getBaseContext());
            Log.d(TAG, "Google Analytics Tracker started.");
        }
        return sTracker;
    }

    @Override
    public void onTerminate() {
        if (sTracker != null) {
            // Flushes queued events before the tracker is stopped.
            sTracker.dispatch();
            sTracker.stop();
            Log.d(TAG, "Dispathed Google analytics data.");
        }
        super.onTerminate();
    }

    public static void trackAboutEntered() {

        Log.d(TAG, "trackAboutEntered");
        GoogleAnalyticsTracker tracker = getTracker();
        tracker.trackEvent("bookmarks_widget", // category
                "launch", // action
                "aboutpage", // label
                0); // value
        // Sends the queued event right after recording it rather than leaving it for a later
        // dispatch.
        tracker.dispatch();
    }

    public static void trackDownload() {
        Log.d(TAG, "trackDownload");
        GoogleAnalyticsTracker tracker = getTracker();
        tracker.trackEvent("bookmarks_widget", // category
                "download", // action
                "btn_download", // label
                0); // value
        tracker.dispatch();
    }

}
