/*
 * Holds one task's fields, read and written directly by the manager, the worker and the
 * notification.
 */
package torrolor.face.downloader.mobile.download;

/**
 * One task of the single-connection engine: a URL fetched to filePath/fileName. Tasks are the
 * same when their URLs are, so the instances read back from the database find the running ones.
 */
public final class DownloadInfo {

    public String url;
    public String filePath;
    public String fileName;
    public String title;
    public String thumbnailUrl;
    /**
     * Starts as INITIALIZE; the manager and the worker move it through the other states.
     */
    public DownloadState state = DownloadState.INITIALIZE;
    /**
     * Bytes already in the file, and the Range offset for the next run.
     */
    public int finishedSize;
    /**
     * -1 when the server gave no length.
     */
    public int totalSize;
    /**
     * Percent 0 to 100, derived from finishedSize and totalSize.
     */
    public int progress;
    public int speed;

    public DownloadInfo(String url, String filePath, String fileName, String title, String thumbnail) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
        this.thumbnailUrl = thumbnail;
    }

    @Override
    public boolean equals(Object o) {
        // Only url counts, so two instances for one URL share a map entry and a listener list.
        return o instanceof DownloadInfo && ((DownloadInfo) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
