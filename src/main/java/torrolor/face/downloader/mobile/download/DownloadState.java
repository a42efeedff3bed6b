/*
 * Names are stored in the table, so renaming a constant breaks reading old rows.
 */
package torrolor.face.downloader.mobile.download;

/**
 * The state of a task of the single-connection engine, stored by name in column downloadState.
 */
public enum DownloadState {
    INITIALIZE,
    DOWNLOADING,
    PAUSE,
    FAILED,
    FINISHED
}
