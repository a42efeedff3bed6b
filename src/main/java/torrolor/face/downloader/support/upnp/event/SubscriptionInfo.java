/*
 * Holds the details of one event subscription in public fields. Its timing state is reset on
 * construction and by refresh.
 */
package torrolor.face.downloader.support.upnp.event;

public final class SubscriptionInfo {
    public String callback = null;

    private String sid = "";
    public String deviceType = "";
    public String serviceId = "";
    public String location = "";
    public int retries = 0;
    public long timeout = 0;
    /**
     * Time of last update in milliseconds
     */
    public long lastUpdate = 0;
    /**
     * Cleared together with lastUpdate by refresh.
     */
    public long accumulated = 0;

    public SubscriptionInfo() {
        refresh();
    }

    /**
     * Reset update timers.
     */
    public final void refresh() {
        lastUpdate = System.currentTimeMillis();
        accumulated = 0;
    }


}
