package torrolor.face.downloader.mobile.dot;

import android.os.Handler;
import android.os.Message;

import torrolor.face.downloader.mobile.net.HttpTask;
import torrolor.face.downloader.zoom.zone.recyclerview.ApiConfig;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the reply for the page at videoUrl: what 0 is start, 1 an error with an Exception in
 * obj, 2 the body as a String. Group 1 of the pattern, or the whole match in mode "All", is sent
 * to ttk.php. With no match, ttk2.php gets the UTF-8 encoded url. Both requests allow one
 * domain-swap retry.
 */
final class DecodeHandler extends Handler {

    final VideoPlayerFragment owner;
    final String pattern;
    final String mode;
    final String videoUrl;

    DecodeHandler(VideoPlayerFragment vpf, String pattern, String mode, String videoUrl) {
        owner = vpf;
        this.pattern = pattern;
        this.mode = mode;
        this.videoUrl = videoUrl;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HttpTask.STARTED:
                break;

            case HttpTask.FAILED:
                Exception error = (Exception) msg.obj;
                error.toString();

                VideoPlayerFragment.showNetworkError();
                VideoPlayerFragment.loadingDialog.dismiss();
                break;

            case HttpTask.DONE:
                String data = (String) msg.obj;
                try {
                    // The pattern needs at least one capturing group; otherwise group(1) throws
                    // and the catch shows the network toast.
                    Pattern pat = Pattern.compile(this.pattern, Pattern.CASE_INSENSITIVE);

                    Matcher matcher = pat.matcher(data);

                    if (matcher.find()) {
                        String source = matcher.group(1);
                        VideoPlayerFragment.statusText.setText("Format Decoding...");

                        if (this.mode.equals("All")) {
                            String req = ApiConfig.baseUrl + "/ttk.php";
                            owner.requestVideo(req, matcher.group(), true);
                        } else {
                            String req = ApiConfig.baseUrl + "/ttk.php";
                            owner.requestVideo(req, source, true);
                        }
                    } else {
                        // 如果data里没有videoId号
                        VideoPlayerFragment.statusText.setText("Loading FullUP...");
                        String req = ApiConfig.baseUrl + "/ttk2.php?url=" + URLEncoder.encode(this.videoUrl, "UTF-8");
                        owner.requestVideo(req, this.videoUrl, true);
                    }
                } catch (Exception e) {
                    VideoPlayerFragment.showNetworkError();
                    VideoPlayerFragment.loadingDialog.dismiss();
                }
                break;
        }
    }

}
