/*
 * Stores subscriptions in a raw Vector with an index accessor.
 */
package torrolor.face.downloader.support.upnp.event;

import java.util.Vector;

/**
 * A list of subscriptions.
 */
public final class SubscriptionList extends Vector {
    /**
     * Returns null for an index out of range. The cast happens outside the try, so an element of
     * another type still throws ClassCastException.
     */
    public final SubscriptionInfo getSubscriptionInfo(int i) {
        Object info = null;
        try {
            info = get(i);
        } catch (Exception e) {
            info = null;
        }
        return (SubscriptionInfo) info;
    }
}
