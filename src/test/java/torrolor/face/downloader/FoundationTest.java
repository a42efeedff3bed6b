/*
 * Checks two things the app relies on. Preferences written through AppPrefs must be visible to
 * SettingsStore and to the default SharedPreferences. The daily interstitial gate must open only
 * when adunit is set, and only once.
 */
package torrolor.face.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torrolor.face.downloader.dash.store.SettingsStore;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.zoom.InterstitialAdManager;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void prefsWrittenThroughAppPrefsAreSeenBySettingsStoreAndDefaultPrefs() {
        Context context = MainMapApp.getAppContext();
        AppPrefs.putString(context, "agent", "TestAgent/1.0");
        AppPrefs.putBoolean(context, "adunit", true);

        // The values are read through three different accessors, which shows that all three use
        // the same default preferences file.
        assertEquals("TestAgent/1.0", SettingsStore.getString(context, "agent", "none"));
        assertTrue(SettingsStore.getBoolean(context, "adunit"));
        assertEquals("TestAgent/1.0",
                PreferenceManager.getDefaultSharedPreferences(context).getString("agent", null));
        // A missing key reads as null, or as the default when one is given.
        assertEquals(null, AppPrefs.getString(context, "missing"));
        assertEquals("def", AppPrefs.getString(context, "missing", "def"));
    }

    @Test
    public void dailyInterstitialRunsOnlyWithAdunitAndAtMostOnceADay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // adunit is unset in a fresh test, so the gate stays shut.
        assertFalse(new InterstitialAdManager(prefs, activity).showDailyInterstitial());

        prefs.edit().putBoolean("adunit", true).commit();
        assertTrue(new InterstitialAdManager(prefs, activity).showDailyInterstitial());
        // Each call uses a new InterstitialAdManager, so whatever refuses the second call is kept
        // in the shared prefs or elsewhere outside the instance.
        assertFalse(new InterstitialAdManager(prefs, activity).showDailyInterstitial());
    }
}
