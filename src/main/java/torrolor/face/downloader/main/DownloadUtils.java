package torrolor.face.downloader.main;

import android.app.Activity;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torrolor.face.downloader.R;

/**
 * The file name a Content-Disposition header gives, and the notice that a download started.
 */
public final class DownloadUtils {

    private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private DownloadUtils() {
    }

    /** The file name in the header, or null when it names none. */
    public static String getFileName(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        Matcher m = FILENAME.matcher(contentDisposition);
        return m.find() ? m.group(1).trim() : null;
    }

    public static void notifyDownloadStarted(Activity activity) {
        Toast.makeText(activity, R.string.d_start, Toast.LENGTH_SHORT).show();
    }
}
