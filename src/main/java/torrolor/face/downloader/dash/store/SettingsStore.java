/*
 * Static helpers over the app's default SharedPreferences, looked up again from the given context
 * on every call. A missing key reads as false or 0, or as the caller's default for strings.
 * putInt's apply updates memory at once and writes to disk later.
 */
package torrolor.face.downloader.dash.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The download manager's settings, on the same default SharedPreferences as the rest of the app.
 */
public final class SettingsStore {

    private SettingsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
