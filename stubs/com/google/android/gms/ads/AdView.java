/*
 * Stand-in for the ads SDK's banner view (no ads SDK is served here): an empty view; a load
 * reports "no fill" to its listener, so no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * This is a plain View here; the SDK's AdView is a ViewGroup.
 */
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        InterstitialAd.reportNoFill(adListener);
    }

    public void destroy() {
        adListener = null;
    }
}
