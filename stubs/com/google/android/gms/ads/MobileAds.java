/*
 * Stand-in for Google Mobile Ads (AdMob), which is not served here: initialisation completes at
 * once, as there is no ad network to reach.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete();
    }

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }
}
