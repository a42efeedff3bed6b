/*
 * Holds one download's name, URL and type string for DownloadAdapter to display.
 */
package torrolor.face.downloader.main.lib.download;

public final class DownloadItem {
    public String name;
    public String url;
    public String type;

    public DownloadItem(String name, String url, String type) {
        this.name = name;
        this.url = url;
        this.type = type;
    }
}
