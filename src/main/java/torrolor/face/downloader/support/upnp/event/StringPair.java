package torrolor.face.downloader.support.upnp.event;

/**
 * A simple pair of strings.
 */
public final class StringPair {
    /**
     * The field name.
     */
    public String name = "";

    /**
     * The field value.
     */
    public String value = "";

}
