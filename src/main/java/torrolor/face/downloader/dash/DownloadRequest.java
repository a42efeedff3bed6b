/*
 * Immutable request built from a Builder with public fields; build checks nothing, so null values
 * pass straight through to DownloadWorker.
 */
package torrolor.face.downloader.dash;

import java.io.File;

/**
 * What to download: the URL uri into folder/title.
 */
public final class DownloadRequest {

    public final String title;
    public final String uri;
    public final File folder;

    private DownloadRequest(Builder builder) {
        title = builder.title;
        uri = builder.uri;
        folder = builder.folder;
    }

    public static final class Builder {

        public String title;
        public String uri;
        public File folder;

        public DownloadRequest build() {
            // The fields are copied, so later changes to the builder leave this request as it was
            // built.
            return new DownloadRequest(this);
        }
    }
}
