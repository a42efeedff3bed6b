/*
 * Built on each call from Build.VERSION.RELEASE followed by the fixed UPnP and DLNA tokens.
 */
package torrolor.face.downloader.support.upnp;

import android.os.Build;

/**
 * The value of the Server and User-Agent headers this app sends: "OS/version UPnP/1.0 product".
 */
public final class ServerInfo {
    private ServerInfo() {
    }

    public static String getName() {
        return "Android/" + Build.VERSION.RELEASE + " UPnP/1.0 DLNADOC/1.50";
    }
}
