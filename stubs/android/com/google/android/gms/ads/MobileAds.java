// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not usable with this app's play-services
// versions, and no ad service is reached here): initializing does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
