/*
 * Stand-in for Google Mobile Ads (AdMob), which is not served here: banner events.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    /** The user opened (clicked) the ad. */
    public void onAdOpened() {
    }
}
