/*
 * Plain, serializable list row: DownloadStore fills the first five fields, the rest start at their
 * defaults, and the two text methods map status to labels.
 */
package torrolor.face.downloader.dash.model;

import java.io.Serializable;

/**
 * One row of the multi-thread download list. Status: 0 not started or stopped, 1 connecting,
 * 3 downloading, 4 paused, 5 failed, 6 finished, 7 finished (imported).
 */
public class DownloadInfo implements Serializable {

    public String id;
    public String fileName;
    public String image;
    public String url;
    /**
     * Read from the hurl column of MT.
     */
    public int type;
    public int status;
    public int progress;
    public int speed;
    /** Bytes so far and total, as text ("1.50M/10.00M"). */
    public String sizeProgress = "";

    public DownloadInfo(String id, String name, String image, String url, int type) {
        this.id = id;
        this.fileName = name;
        this.image = image;
        this.url = url;
        this.type = type;
    }

    /**
     * Status 0, 2 and any unlisted value read as Not Started; 6 and 7 both read as Completed.
     */
    public String getStatusText() {
        switch (status) {
            case 1:
                return "Connecting";
            case 3:
                return "Downloading";
            case 4:
                return "Paused";
            case 5:
                return "Failed";
            case 6:
            case 7:
                return "Completed";
            default:
                return "Not Started";
        }
    }

    /** The row button's word: what a tap on it does. */
    public String getButtonText() {
        // Statuses 1 and 3 both offer Pause, while unlisted values such as 0 and 2 offer Download.
        switch (status) {
            case 1:
            case 3:
                return "Pause";
            case 4:
                return "Resume";
            case 5:
                return "Retry";
            case 6:
            case 7:
                return "Open";
            default:
                return "Download";
        }
    }
}
