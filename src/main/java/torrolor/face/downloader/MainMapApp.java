/*
 * Application subclass that captures the application context in onCreate for static use and writes
 * analytics events to Logcat under the Analytics tag.
 */
package torrolor.face.downloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * The application. Holds the app context for code that has no Activity, and the analytics calls:
 * analytics is an outside service, so events are logged on the device and sent nowhere.
 */
public class MainMapApp extends Application {

    public enum TrackerId {
        APP_TRACKER,
        GLOBAL_TRACKER
    }

    private static final String TAG = "Analytics";
    /**
     * Null until onCreate runs, so getAppContext returns null if it is called earlier.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Returns the name events of this tracker are logged under. */
    public String getTracker(TrackerId trackerId) {
        // For example, APP_TRACKER gives the name Analytics.APP_TRACKER.
        return TAG + "." + trackerId.name();
    }

    public void trackEvent(Activity activity, String category, String action, String label) {
        // An event logs as ClassName: category/action/label, for example Home: menu/open/null when
        // label is null.
        Log.i(TAG, activity.getClass().getSimpleName() + ": " + category + "/" + action + "/" + label);
    }

    public static void reportStart(Activity activity) {
        // Start and stop are static, so they can be called without the Application instance.
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    public static void reportStop(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getSimpleName());
    }
}
