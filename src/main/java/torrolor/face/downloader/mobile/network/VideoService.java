/*
 * resolveVideo starts a worker thread that downloads the page at ApiConfig.baseUrl + "/v/" + id.
 * Each tag whose src or href holds a "/media/" link becomes one VideoInfo, keyed 0, 1, 2 in page
 * order. When the scan ends, the new map replaces videoFormats, and the report goes through the
 * main looper to SettingList.mainHandler. worker and videoFormats are static, so each call
 * replaces both.
 */
package torrolor.face.downloader.mobile.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torrolor.face.downloader.support.upnp.event.VideoInfo;
import torrolor.face.downloader.zoom.zone.SettingList;
import torrolor.face.downloader.zoom.zone.recyclerview.ApiConfig;

/**
 * Resolves a video's formats on the device (the "partial" mode of the video detail screen): it
 * reads the video's page on the app's server and takes each media link of the page as one format.
 * It reports to SettingList.mainHandler: what 1 when the formats are in videoFormats, what 3 when
 * none could be found. SettingList reads a format's download URL as title + author, its quality
 * label as thumbnail, its player link as title and its player name as mimeType.
 */
public final class VideoService {

    public static Thread worker;
    /**
     * The worker fills a map of its own and assigns it here only when the scan ends, so a partly
     * built map is never published.
     */
    public static Map<Integer, VideoInfo> videoFormats = new LinkedHashMap<Integer, VideoInfo>();

    private static final Pattern MEDIA_LINK = Pattern.compile("<(\\w+)[^>]*(?:src|href)=\"([^\"]+/media/[^\"]+)\"");

    private VideoService() {
    }

    public static void resolveVideo(final String videoId) {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<Integer, VideoInfo> formats = new LinkedHashMap<Integer, VideoInfo>();
                try {
                    Matcher link = MEDIA_LINK.matcher(read(ApiConfig.baseUrl + "/v/" + videoId));
                    while (link.find()) {
                        String url = link.group(2);
                        // The type is the text after the last dot, upper-cased: "clip.mp4" gives
                        // "MP4". For a link with no dot, lastIndexOf gives -1, so the whole URL is
                        // upper-cased.
                        String type = url.substring(url.lastIndexOf('.') + 1).toUpperCase();
                        // Anchor tags are labelled as downloads and every other tag, such as video
                        // or source, as streams, giving for example "MP4 download" or "MP4
                        // stream".
                        String label = type + (link.group(1).equals("a") ? " download" : " stream");
                        // Both size() calls are evaluated before put runs, so the key and the
                        // index argument are the same count: 0 for the first link, 1 for the
                        // second.
                        formats.put(formats.size(), new VideoInfo(url, url, 0, formats.size(), label, "", label));
                    }
                } catch (Exception e) {
                    // A failure during the fetch or partway through the scan drops every format
                    // found so far, so the report becomes 3.
                    formats.clear();
                }
                videoFormats = formats;
                // 3 when no link matched or the fetch failed, otherwise 1.
                final int what = formats.isEmpty() ? 3 : 1;
                // Posted to the main thread, so the screen that started the resolver has made its
                // handler before the report is read.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SettingList.mainHandler.sendEmptyMessage(what);
                    }
                });
            }
        });
        worker.start();
    }

    private static String read(String url) throws Exception {
        // Reads the whole response and decodes it as UTF-8. The close in finally runs on both
        // success and failure.
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
