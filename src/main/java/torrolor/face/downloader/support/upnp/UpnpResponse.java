/*
 * An immutable pair of a UpnpDevice and a URI string, both fixed at construction and returned as
 * given.
 */
package torrolor.face.downloader.support.upnp;

/**
 * A service of a device as its description gives it: the device and the service's
 * event-subscription URL.
 */
public final class UpnpResponse {
    private final UpnpDevice device;
    private final String uri;

    public UpnpResponse(UpnpDevice device, String uri) {
        this.device = device;
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public UpnpDevice getDevice() {
        return device;
    }
}
