/*
 * Holds one saved link with its title, favicon path and containing folder, serializable so it is
 * saved along with the bookmark tree.
 */
package torrolor.face.downloader.main.lib.bookmark;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public final class Bookmark implements Serializable {
    public String key;
    public String title;
    public String url;
    public String faviconPath;
    public BookmarkFolder parentFolder;

    public Bookmark() {

    }

    public Bookmark(String url, String title) {
        this.url = url;
        this.title = title;
        // The key uses the shared counter before the increment, so with bookmarkCount at 3 this
        // gives "bookmark_3" and leaves the count at 4.
        this.key = "bookmark_"+BookmarkStore.bookmarkCount;
        BookmarkStore.bookmarkCount++;
    }

    public final URL toUrl() {
        URL bookmarkURL = null;
        try {
            // If url can't be parsed, the stack trace is printed and null is returned.
            bookmarkURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return bookmarkURL;
    }

    @Override
    public final String toString() {
        return String.format("Bookmark - Title: %s, URL: %s, Favicon-Path: %s", title, url, faviconPath);
    }
}
