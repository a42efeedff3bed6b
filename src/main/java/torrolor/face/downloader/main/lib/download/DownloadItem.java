package torrolor.face.downloader.main.lib.download;

/**
 * Holds the three text values of one row that DownloadAdapter shows as given.
 */
public final class DownloadItem {
    public String name;
    public String status;
    public String sizeInfo;

    public DownloadItem(String name, String status, String sizeInfo) {
        this.name = name;
        this.status = status;
        this.sizeInfo = sizeInfo;
    }
}
