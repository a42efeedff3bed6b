/*
 * Plain holder for one video's details in public fields.
 */
package torrolor.face.downloader.support.upnp.event;

public final class VideoInfo {
    public String url;
    public String title;
    public String thumbnail;
    public String author;
    public long size;
    public int quality;
    public String mimeType;

    /**
     * Arguments come in a different order from the fields: size comes before quality, and
     * thumbnail and author come after quality.
     */
    public VideoInfo(String url, String title, long size, int quality, String thumbnail, String author, String mimeType) {

        this.url = url;
        this.title = title;
        this.quality = quality;
        this.size = size;
        this.thumbnail = thumbnail;
        this.author = author;
        this.mimeType = mimeType;
    }

}
