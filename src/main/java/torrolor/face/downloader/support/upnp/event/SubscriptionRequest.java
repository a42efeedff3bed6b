/*
 * Request type whose second constructor copies the given headers into the new request through set.
 */
package torrolor.face.downloader.support.upnp.event;

import torrolor.face.downloader.support.http.HeaderList;
import torrolor.face.downloader.support.request.BaseRequest;

public final class SubscriptionRequest extends BaseRequest {
    public SubscriptionRequest() {
    }

    public SubscriptionRequest(HeaderList headers) {
        super();
        set(headers);
    }
}
