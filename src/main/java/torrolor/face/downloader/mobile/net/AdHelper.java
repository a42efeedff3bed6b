/*
 * Keeps an application context set by init and offers showInterstitial. When the "adunit"
 * preference is on, showInterstitial builds an interstitial with the unit id stored under
 * "fullxer" and requests an ad. The listener shows the ad as soon as it loads and then records an
 * ADS/INTERSTITIAL/SUCCESS event through the MainMapApp application.
 */
package torrolor.face.downloader.mobile.net;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.scrnx.AdErrorListener;

/**
 * The app's ad triggers. Ads run only while the "adunit" preference is on; the interstitial's
 * unit id is read from "fullxer", as the screens that show one themselves do.
 */
public final class AdHelper {

    private static Context appContext;

    private AdHelper() {
    }

    public static void init(Context context) {
        // Only the application context is kept, so this static field does not hold on to the
        // Activity that was passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * Loads an interstitial and shows it once loaded; does nothing while "adunit" is off.
     * Returns whether a load was requested.
     */
    public static boolean showInterstitial(final Activity activity) {
        // The default is false, so no ad is requested while the preference is unset.
        if (!AppPrefs.getBoolean(activity, "adunit", false)) {
            return false;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(AppPrefs.getString(activity, "fullxer"));
        interstitialAd.setAdListener(new AdErrorListener(activity) {
            @Override
            public void onAdLoaded() {
                // The base listener's onAdLoaded runs first, so whatever AdErrorListener does on
                // load still happens before the ad is shown.
                super.onAdLoaded();
                // The event is tracked only when isLoaded confirms the ad and show has been
                // called.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    ((MainMapApp) activity.getApplication()).trackEvent(activity, "ADS", "INTERSTITIAL", "SUCCESS");
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // True only means a load was requested; the ad may still fail to load and never show.
        return true;
    }
}
