// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not usable with this app's
// play-services versions, and no ad service is reached here): no ad is ever loaded, so isLoaded() is
// false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
