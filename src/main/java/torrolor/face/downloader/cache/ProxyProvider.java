/*
 * Lazy holder for one HttpProxyCacheServer; get is synchronized, so concurrent first calls still
 * create only one, built on the application context.
 */
package torrolor.face.downloader.cache;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * The app's one video cache proxy, started on first use.
 */
public final class ProxyProvider {
    private static HttpProxyCacheServer proxy;

    private ProxyProvider() {
    }

    public static synchronized HttpProxyCacheServer get(Context context) {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return proxy;
    }
}
