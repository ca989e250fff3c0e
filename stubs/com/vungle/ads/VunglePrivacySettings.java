/*
 * Stand-in for the Vungle ads SDK, which is not served here: it keeps the GDPR status it is given.
 */
package com.vungle.ads;

public final class VunglePrivacySettings {
    private static Boolean gdprConsent;
    private static String gdprMessageVersion;

    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(Boolean optIn, String messageVersion) {
        gdprConsent = optIn;
        gdprMessageVersion = messageVersion;
    }
}
