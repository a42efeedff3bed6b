/*
 * Starts AppDetailActivity on top of the given activity, with the task under the EXTRA_APPINFO
 * extra. Nothing is shown until show is called, and each call starts another activity.
 */
package torrolor.face.downloader.dash.util;

import android.app.Activity;
import android.content.Intent;

import torrolor.face.downloader.dash.model.DownloadInfo;
import torrolor.face.downloader.dash.ui.activity.AppDetailActivity;

/**
 * A task's details, shown by AppDetailActivity over the given activity.
 */
public final class AppDetailDialog {

    private final Activity activity;
    private final DownloadInfo info;

    public AppDetailDialog(Activity activity, DownloadInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public void show() {
        activity.startActivity(new Intent(activity, AppDetailActivity.class).putExtra("EXTRA_APPINFO", info));
    }
}
