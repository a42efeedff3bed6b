package torrolor.face.downloader.support.upnp.event;

import torrolor.face.downloader.support.http.HeaderList;
import torrolor.face.downloader.support.http.HeaderMap;
import torrolor.face.downloader.support.http.UrlHelper;
import torrolor.face.downloader.support.upnp.UpnpDevice;
import torrolor.face.downloader.support.upnp.UpnpResponse;

/**
 * Header list for a subscription request. It remembers the target host and port for toResponse.
 */
public final class EventSubscription extends HeaderList {
    /**
     * Default ctor.
     */
    public EventSubscription() {
        super();
        // The content length is 0 because these requests carry no body.
        setContentLength(0);
    }

    /**
     * Ctor accepting headers.
     *
     * @param h the headers to add to this object.
     * @see HeaderList
     */
    public EventSubscription(HeaderList h) {
        // this() runs first so the zero content length is set before h is copied in.
        this();
        set(h);
    }

    public final void setHeadersFromResponse(UpnpResponse response) {
        // 	Get address information to send the request to.
        // 	Try the base URL, then the root device's address information, then the URI itself
        String uri = response.getUri();
        setUri(uri, true);

        String host = response.getDevice().getBaseUrl();
        // Each fallback runs only when the previous step left host null or empty.
        if ((host == null) || (host.length() <= 0)) {
            UpnpDevice origin = response.getDevice().getRootDevice();
            if (origin != null) {
                host = origin.getBaseUrl();
            }
        }
        if ((host == null) || (host.length() <= 0)) {
            UpnpDevice origin = response.getDevice().getRootDevice();
            if (origin != null) {
                host = origin.getLocation();
            }
        }
        if ((host == null) || (host.length() <= 0)) {
            if (UrlHelper.isAbsoluteUrl(uri)) {
                host = uri;
            }
        }
        String hostName = UrlHelper.getHost(host);
        int port = UrlHelper.getPort(host);
        setHost(hostName, port);
        // toResponse sends to these two values, so this method must run before it.
        requestHost = hostName;
        requestPort = port;
    }

    /**
     * Get the CALLBACK header value without its enclosing angle brackets.
     *
     * @return the value of the CALLBACK header
     */
    public final String getCallback() {
        return getEnclosedHeaderValue("CALLBACK", "<", ">");
    }

    public final boolean hasCallback() {
        String cb = getCallback();
        return ((cb != null) && (cb.length() > 0));
    }

    /**
     * Get the SID header value without the "uuid:" prefix. If the header does not
     * exist, an empty string is returned.
     *
     * @return the value of the SID header
     */
    public final String getSid() {
        String sid = UpnpUtils.stripUuid(getHeaderValue("SID"));
        if (sid == null) {
            return "";
        }
        return sid;
    }

    /**
     * Set the SID header value.
     */
    public final void setSid(String sid) {
        // The prefix is added here and stripped by getSid, so callers always work with the bare
        // id.
        setHeader("SID", UpnpUtils.toUuid(sid));
    }

    public final boolean hasSid() {
        String sid = getSid();
        return ((sid != null) && (sid.length() > 0));
    }

    /**
     * Get the timeout value. If the timeout is "Infinite", -1 is returned.
     *
     * @return the number of seconds in the timeout.
     */
    public final long getTimeout() {
        String to = getHeaderValue("TIMEOUT");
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

    public final void setHeaders(SubscriptionHeaders sh) {
        super.setHeaders(sh);
    }

    /**
     * Call setHeadersFromResponse first so that requestHost and requestPort are set.
     */
    public final SubscriptionHeaders toResponse() {
        HeaderMap headers = send(requestHost, this.requestPort);
        return new SubscriptionHeaders(headers);
    }
}
