/*
 * DownloadWorker posts refreshNotification, onConnecting, onConnected and repeated onProgress, and
 * each run, or each cancel of an idle worker, ends with one of onStopped, onFailed, onPaused or
 * onFinished.
 */
package torrolor.face.downloader.dash;

/**
 * Told about one download of the multi-thread engine, on the main thread.
 */
public interface DownloadListener {

    /** The download was handed to the engine. */
    void refreshNotification();

    void onConnecting();

    void onConnected();

    /** Bytes so far, total bytes (never 0 once bytes arrived) and percent. */
    void onProgress(long finished, long total, int progress);

    void onFinished();

    void onPaused();

    /** The download was cancelled and its file deleted. */
    void onStopped();

    /**
     * Comes without onPaused, even if the download was also paused.
     */
    void onFailed(DownloadException error);
}
