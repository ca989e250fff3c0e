/*
 * Stand-in for the Vungle ads SDK, which is not served here: it takes the GDPR status and has nothing to pass it to.
 */
package com.vungle.ads;

public final class VunglePrivacySettings {
    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(Boolean optIn, String messageVersion) {
    }
}
