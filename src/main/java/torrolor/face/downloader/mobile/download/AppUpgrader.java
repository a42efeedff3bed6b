/*
 * Shows a dialog with an upgrade button and a later button; upgrade fires an ACTION_VIEW intent
 * for the given link, and later just dismisses. The caller passes a live activity that hosts the
 * dialog.
 */
package torrolor.face.downloader.mobile.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import torrolor.face.downloader.R;

/** The upgrade prompt: asks the user and opens the newer version's link. */
public final class AppUpgrader {

    /**
     * Holds only a static method, so it is never instantiated.
     */
    private AppUpgrader() {
    }

    public static void startUpgrade(final Activity activity, final String link) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_title)
                .setMessage(R.string.upgrade_message)
                .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link is parsed as given and opened by whatever handles ACTION_VIEW
                        // for it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                })
                .setNegativeButton(R.string.upgrade_later, null)
                .show();
    }
}
