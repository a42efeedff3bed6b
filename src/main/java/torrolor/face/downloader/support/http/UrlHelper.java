/*
 * Wraps java.net.URL parsing so that malformed or null input gives "" or 80 instead of an
 * exception.
 */
package torrolor.face.downloader.support.http;

import java.net.URL;

/**
 * Parts of a URL; a string that is no URL gives an empty host and port 80.
 */
public final class UrlHelper {
    private UrlHelper() {
    }

    public static boolean isAbsoluteUrl(String url) {
        return url != null && url.contains("://");
    }

    public static String getHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getPort(String url) {
        try {
            URL u = new URL(url);
            return u.getPort() < 0 ? u.getDefaultPort() : u.getPort();
        } catch (Exception e) {
            return 80;
        }
    }
}
