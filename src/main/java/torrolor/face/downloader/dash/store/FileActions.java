/*
 * Formats byte counts for display and shows an action dialog for a downloaded file. The dialog
 * builds the file path from adp.downloadDir plus the name. It uses adp.currentActivity both as its
 * window and to launch intents, so that activity must still be live when showFileActions is
 * called.
 */
package torrolor.face.downloader.dash.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.dash.ui.activity.adp;
import torrolor.face.downloader.dash.util.FileOpener;

import java.io.File;
import java.text.DecimalFormat;

public final class FileActions {

    private static final DecimalFormat sizeFormat = new DecimalFormat("0.00");

    /**
     * Divides by 1048576, which is 1024 × 1024, and shows two decimals. For example, 5242880 of
     * 10485760 bytes gives "5.00M/10.00M".
     */
    public static String formatSizes(long finished, long total) {
        return sizeFormat.format((float) finished / 1048576) + "M"
                + "/" + sizeFormat.format((float) total / 1048576) + "M";
    }

    public static void showFileActions(String filename) {

        final String filePath = adp.downloadDir + "/" + filename;
        final AlertDialog.Builder builder = new AlertDialog.Builder(adp.currentActivity);
        builder.setTitle("Select Action");
        final CharSequence[] actions = {"OPEN", "Share", "Extra Tool (File Manager)", "File Save Location"};
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before any choice runs.
                dialog.dismiss();
                switch (which) {
                    case 0:

                        Intent intent = FileOpener.getOpenIntent(filePath);
                        // A null intent from FileOpener is reported with a toast instead of being
                        // launched.
                        if (intent == null)
                            Toast.makeText(MainMapApp.getAppContext(), "Error Open File", Toast.LENGTH_LONG).show();
                        else
                            adp.currentActivity.startActivity(intent);

                        break;
                    case 1:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("*/*");
                        // Shares a file Uri of the path, with any MIME type, through a system
                        // chooser.
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                        adp.currentActivity.startActivity(Intent.createChooser(share, "Share File!"));
                        break;
                    case 2:
                        Toast.makeText(MainMapApp.getAppContext(), "Coming Soon ....", Toast.LENGTH_LONG).show();

                        break;

                    case 3:
                        // Shows the full path built from adp.downloadDir and the file name.
                        Toast.makeText(MainMapApp.getAppContext(), "File Save Path is :" + filePath, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
        builder.show();
    }
}
