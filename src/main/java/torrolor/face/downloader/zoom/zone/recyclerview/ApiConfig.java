/*
 * Resolves the server base once, when the class is loaded, and derives the endpoint URLs and both
 * host names from it. These final fields do not see later changes to the property or preference.
 */
package torrolor.face.downloader.zoom.zone.recyclerview;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import torrolor.face.downloader.MainMapApp;

/**
 * The app server's addresses. They come from one setting: the system property "api.base", else
 * the preference "api_base", else the replacement server on this machine. The backup host is the
 * other name of the same machine, so a request that failed on one host is tried once on the other.
 */
public final class ApiConfig {

    private static final String DEFAULT_BASE = "http://127.0.0.1:8089";

    public static final String baseUrl = readBase();
    public static final String apiUrl = baseUrl + "/api.php";
    public static final String mPhpUrl = baseUrl + "/music.php";

    public static final String primaryHost = Uri.parse(baseUrl).getHost();
    public static final String backupHost = "localhost".equals(primaryHost) ? "127.0.0.1" : "localhost";

    private ApiConfig() {
    }

    private static String readBase() {
        String base = System.getProperty("api.base");
        Context context = MainMapApp.getAppContext();
        // With no app context, only the system property or the default is used.
        if (base == null && context != null) {
            base = PreferenceManager.getDefaultSharedPreferences(context).getString("api_base", null);
        }
        return base != null ? base : DEFAULT_BASE;
    }
}
