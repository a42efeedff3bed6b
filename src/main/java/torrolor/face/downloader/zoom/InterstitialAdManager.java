/*
 * Stores the last day an interstitial was shown as a yyyy-MM-dd string in SharedPreferences.
 * AdHelper is asked for an ad only when that string differs from today's.
 */
package torrolor.face.downloader.zoom;

import android.app.Activity;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import torrolor.face.downloader.mobile.net.AdHelper;

/**
 * Shows at most one interstitial a day, while the "adunit" preference is on. The day of the
 * last one is kept under "interstitial_day".
 */
public class InterstitialAdManager {

    private static final String LAST_DAY = "interstitial_day";

    private final SharedPreferences prefs;
    private final Activity activity;

    public InterstitialAdManager(SharedPreferences prefs, Activity activity) {
        this.prefs = prefs;
        this.activity = activity;
    }

    /** Returns whether an interstitial was requested. */
    public boolean showDailyInterstitial() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The date check runs first, so AdHelper is not called again on the same day. If AdHelper
        // returns false, the day is not stored and a later call tries again.
        if (today.equals(prefs.getString(LAST_DAY, null)) || !AdHelper.showInterstitial(activity)) {
            return false;
        }
        prefs.edit().putString(LAST_DAY, today).apply();
        return true;
    }
}
