package torrolor.face.downloader.mobile.dot.model;

/**
 * One playable link of a category. Only remote links go through the cache proxy and get the
 * user agent header.
 */
public class MediaLink {
    public String name;
    public String url;
    public boolean remote = true;

    public boolean isSame(MediaLink other) {
        return this == other;
    }
}
