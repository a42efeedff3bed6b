package torrolor.face.downloader.main;

import android.app.Activity;

import torrolor.face.downloader.mobile.net.AdHelper;

/**
 * Run after a download is chosen or after every fifth finished download: the interstitial
 * trigger of those moments.
 */
public class DownloadStarter {

    private final Activity activity;

    public DownloadStarter(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        if (activity != null) {
            AdHelper.showInterstitial(activity);
        }
    }
}
