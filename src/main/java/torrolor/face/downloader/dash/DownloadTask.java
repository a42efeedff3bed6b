/*
 * Counters written by DownloadWorker under its lock and handed out by DownloadManager.getTask.
 */
package torrolor.face.downloader.dash;

/**
 * Progress of a download the engine holds (running, paused or failed).
 */
public final class DownloadTask {

    public int progress;
    public long finishedBytes;
    public long totalBytes;
}
