/*
 * Shows a three-item list dialog for one URL and hands the URL to the chosen engine. Items 0 and 1
 * call the dash DownloadLauncher.start with empty name arguments; they differ only in which
 * context they pass. Item 2 calls the mobile DownloadLauncher.download, saving into
 * DownloadPaths.downloadDir with a null name.
 */
package torrolor.face.downloader.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.R;
import torrolor.face.downloader.dash.launch.DownloadLauncher;
import torrolor.face.downloader.mobile.download.DownloadPaths;

/**
 * The choice of downloader for a link of a detail screen: the default and the multi-thread
 * entries start the multi-thread engine, the third the single-connection engine. These screens
 * have no file name from the server, so each engine takes the name the link gives.
 */
public final class DownloaderDialog {

    private DownloaderDialog() {
    }

    public static void showDownloaderChoice(final String url, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_dm_option);
        builder.setItems(new CharSequence[]{"Default Downloader", "VMix MultiThread DManager", "Normal Download Manager"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Passes the caller's context as it was given.
                                DownloadLauncher.start(url, context, "", "");
                                break;
                            case 1:
                                // The same launch as item 0, but with the application context
                                // instead of the caller's.
                                DownloadLauncher.start(url, MainMapApp.getAppContext(), "", "");
                                break;
                            case 2:
                                // The class name is fully qualified because the dash
                                // DownloadLauncher is imported under the same simple name.
                                torrolor.face.downloader.mobile.download.DownloadLauncher.download(url, DownloadPaths.downloadDir, null);
                                break;
                            // The dialog lists exactly three items, so which is always 0 to 2 for
                            // a click.
                            default:
                                break;
                        }
                    }
                });
        builder.show();
    }
}
