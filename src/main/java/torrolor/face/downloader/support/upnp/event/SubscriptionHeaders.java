package torrolor.face.downloader.support.upnp.event;

import torrolor.face.downloader.support.http.HeaderMap;
import torrolor.face.downloader.support.upnp.ServerInfo;

/**
 * A subclass of HeaderMap that deals with Subscription
 * HTTP headers.
 *
 * @see HeaderMap
 */
public final class SubscriptionHeaders extends HeaderMap {
    /**
     * Default ctor; sets the Server header.
     */
    public SubscriptionHeaders() {
        super();
        String server = ServerInfo.getName();
        setHeader("Server", server);
    }

    /**
     * Copy ctor.
     *
     * @param h An existing HeaderMap object to copy.
     * @see HeaderMap
     */
    public SubscriptionHeaders(HeaderMap h) {
        // Unlike the default constructor, this one does not set the Server header.
        super(h);
    }

    /**
     * Get the SID header value. If the header does not exist,
     * an empty string is returned.
     *
     * @return the value of the SID header
     */
    public final String getSid() {
        // The "uuid:" prefix is removed. A null header lookup becomes an empty string through
        // stripUuid.
        String sid = UpnpUtils.stripUuid(getHeaderValue("SID"));
        return sid;
    }

    /**
     * Set the SID header value.
     */
    public final void setSid(String sid) {
        String ssid = UpnpUtils.toUuid(sid);
        setHeader("SID", ssid);
    }

    /**
     * Get the timeout value. If the timeout is "Infinite", -1 is returned.
     *
     * @return the number of seconds in the timeout.
     */
    public final long getTimeout() {
        String to = getHeaderValue("TIMEOUT");
        // "Second-1800" gives 1800, and "infinite" gives -1.
        return UpnpUtils.parseTimeout(to);
    }

    /**
     * Set the timeout value.
     *
     * @param time the number of seconds in the timeout.
     */
    public final void setTimeout(long time) {
        String to = UpnpUtils.formatTimeout(time);
        setHeader("TIMEOUT", to);
    }
}
