/*
 * Checked exception with a message only; DownloadWorker makes one from HTTP error codes or from
 * IOException text.
 */
package torrolor.face.downloader.dash;

/**
 * Why a download of the multi-thread engine failed; its text is shown to the user.
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }
}
