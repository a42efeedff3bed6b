/*
 * Turns the body of a fetched video page, delivered as HttpTask messages, into a request for the
 * video's links. On DONE it runs the case-insensitive pattern over the page. On a match it passes
 * either capture group 1 or the whole match to the "/ttk.php" endpoint through the owner's
 * requestVideoUrl. With no match it sends the page address, URL-encoded, to "/ttk2.php". Failures
 * show the network toast and dismiss the progress dialog that the activity holds in static fields.
 */
package torrolor.face.downloader.mobile.dot;

import android.os.Handler;
import android.os.Message;

import torrolor.face.downloader.mobile.net.HttpTask;
import torrolor.face.downloader.zoom.zone.recyclerview.ApiConfig;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the fetched video page: extracts the video id with the pattern, or falls back to the full-page endpoint.
 */
final class VideoPageHandler extends Handler {

    /**
     * Only requestVideoUrl is called on this instance; the status text, the dialog and the error
     * toast are reached through the activity's statics.
     */
    final ldsjlsdjxz owner;
    /**
     * Group 1 of this regex is sent unless findAll is "All", so the regex needs a capturing group;
     * without one, m.group(1) throws and the catch below reports a network error.
     */
    final String pattern;
    final String findAll;
    /**
     * Address of the fetched page, used only when the pattern finds nothing.
     */
    final String url;

    VideoPageHandler(final ldsjlsdjxz owner, final String pattern, final String findAll, final String url) {
        super();
        this.owner = owner;
        this.pattern = pattern; this.findAll = findAll; this.url = url;
    }

    @Override
    public void handleMessage(Message mssg) {
        switch (mssg.what) {
            // For FAILED, obj carries the Exception raised by the fetch.
            case HttpTask.FAILED: {
                Exception e = (Exception) mssg.obj;
                e.toString();
                ldsjlsdjxz.showNetworkError();
                ldsjlsdjxz.progressDialog.dismiss();
                e.toString();
                break;
            }
            case HttpTask.DONE: {
                String response = (String) mssg.obj;
                try {
                    // The pattern is compiled for each response, so an invalid pattern throws here
                    // and ends in the catch below.
                    Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(response);
                    // Only the first match in the page is used.
                    if (m.find()) {
                        String videoUrl = m.group(1);
                        ldsjlsdjxz.statusText.setText("Format Decoding...");
                        // "All" sends the whole matched text instead of the captured group.
                        if (findAll.equals("All")) {
                            owner.requestVideoUrl( ApiConfig.baseUrl +  "/ttk.php", m.group(), true);
                        } else {
                            owner.requestVideoUrl( ApiConfig.baseUrl +  "/ttk.php", videoUrl, true);
                        }
                    } else {
                        ldsjlsdjxz.statusText.setText("Loading FullUP...");
                        final String encUrl = URLEncoder.encode(url, "UTF-8");
                        // retry=true allows requestVideoUrl one more attempt on the backup host.
                        owner.requestVideoUrl( ApiConfig.baseUrl +  "/ttk2.php" + "?url=" + encUrl + "", url, true);
                    }
                } catch (Exception e) {
                    e.toString();
                    ldsjlsdjxz.showNetworkError();
                    ldsjlsdjxz.progressDialog.dismiss();
                }
                break;
            }
            case HttpTask.STARTED:
                break;
            default:
                break;
        }
    }
}
