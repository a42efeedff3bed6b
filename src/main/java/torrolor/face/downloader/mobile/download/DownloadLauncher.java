/*
 * Both entry points end in start, which names the file, registers a notification listener for the
 * task and hands it to the manager. launch uses the activity only as a Context.
 */
package torrolor.face.downloader.mobile.download;

import android.app.Activity;
import android.content.Context;
import android.webkit.URLUtil;

import torrolor.face.downloader.MainMapApp;

/**
 * Starts a download in the single-connection engine, shown as a notification.
 */
public final class DownloadLauncher {

    /** Downloads the URL into DownloadPaths.downloadDir under the name the URL gives. */
    public static void launch(String url, Activity activity) {
        start(activity, url, DownloadPaths.downloadDir, null);
    }

    /** Downloads the URL into dir; a null fileName takes the name the URL gives. */
    public static void download(String url, String dir, String fileName) {
        start(MainMapApp.getAppContext(), url, dir, fileName);
    }

    private static void start(Context context, String url, String dir, String fileName) {
        if (fileName == null) {
            // guessFileName works from the URL alone, as no content disposition or MIME type is
            // passed.
            fileName = URLUtil.guessFileName(url, null, null);
        }
        // The file name doubles as the title; no thumbnail.
        DownloadInfo info = new DownloadInfo(url, dir, fileName, fileName, null);
        DownloadManager manager = DownloadManager.getInstance(context);
        // Registered before start so onStart reaches the notification; each call adds another
        // listener to the same URL's list.
        manager.registerListener(info, new DownloadNotification(context, info));
        manager.start(info);
    }
}
