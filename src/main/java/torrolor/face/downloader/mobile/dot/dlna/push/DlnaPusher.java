package torrolor.face.downloader.mobile.dot.dlna.push;

import torrolor.face.downloader.support.upnp.UpnpDevice;

/**
 * Plays a video on a renderer and stops it. Both calls block on the network: callers run them off
 * the main thread.
 */
public interface DlnaPusher {
    /** Whether the renderer accepted the URL and started playing it. */
    boolean push(UpnpDevice device, String url);

    /** Whether the renderer stopped. */
    boolean exit(UpnpDevice device);
}
