/*
 * A run begins with onStart and ends with onFinish, onFailure, onPause or onStop.
 */
package torrolor.face.downloader.mobile.download;

/**
 * Told about one task of the single-connection engine, on the task's worker thread.
 */
public interface DownloadListener {

    void onStart();

    /** Sizes in bytes; allSize is never 0 once bytes arrived; speed in KB/s. */
    void onProgress(int currentSize, int allSize, int speed);

    /**
     * filePath is the full path of the written file.
     */
    void onFinish(String filePath);

    void onFailure();

    void onPause();

    /** The task was deleted while it ran. */
    void onStop();
}
