package torrolor.face.downloader.main;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A download URL split into its parts so that the path can be mended; toString puts it back
 * together. The description is the host the file comes from.
 */
public class DownloadLink {

    private final String head;
    private final String tail;
    public String path;
    public String description;

    public DownloadLink(String url) throws MalformedURLException {
        URL u = new URL(url);
        head = u.getProtocol() + "://" + u.getAuthority();
        path = u.getPath();
        tail = (u.getQuery() == null ? "" : "?" + u.getQuery()) + (u.getRef() == null ? "" : "#" + u.getRef());
        description = u.getHost();
    }

    @Override
    public String toString() {
        return head + path + tail;
    }
}
