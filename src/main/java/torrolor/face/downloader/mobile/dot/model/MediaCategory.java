package torrolor.face.downloader.mobile.dot.model;

import java.util.ArrayList;

/**
 * One entry of a player's playlist: a named category with its links, one of them current.
 */
public class MediaCategory {
    public String name;
    public ArrayList<MediaLink> links;
    public MediaLink currentLink;

    public void selectLink(int index) {
        currentLink = links.get(index);
    }

    public boolean isSame(MediaCategory other) {
        return this == other;
    }
}
