// Stand-in for the service side of the bundled location SDK's entry point (ElnezoSDK), which is
// not in the source: it shows the GDPR consent message and records the user's consent and whether
// data collection is on, for callers to read through the static getters.
package com.elnezo.cuebiqsdk;

import android.app.Activity;
import android.app.AlertDialog;

public class ElnezoSDK {

    private static boolean gdprConsentGiven;
    private static boolean sdkCollectionEnabled;
    private static String gdprComplianceTitle;

    /**
     * Shows the GDPR consent message titled {@code title}; "yes" records consent, "no" withdraws it.
     * {@code requestCode} identifies the request to the SDK's service side, which the stand-in does
     * not have.
     */
    public static void initGDPRCompliance(final Activity activity, String title, int requestCode) {
        gdprComplianceTitle = title;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> userGaveGDPRConsent(activity))
                .setNegativeButton(android.R.string.no, (dialog, which) -> gdprConsentGiven = false)
                .show();
        ElnezoSDKImpl.log("GDPR compliance message shown: " + title);
    }

    public static void userGaveGDPRConsent(Activity activity) {
        gdprConsentGiven = true;
        ElnezoSDKImpl.log("GDPR consent given");
    }

    public static void enableSDKCollection(Activity activity) {
        sdkCollectionEnabled = true;
        ElnezoSDKImpl.log("SDK collection enabled");
    }

    public static void disableSDKCollection(Activity activity) {
        sdkCollectionEnabled = false;
        ElnezoSDKImpl.log("SDK collection disabled");
    }

    public static boolean isGDPRConsentGiven() {
        return gdprConsentGiven;
    }

    public static boolean isSDKCollectionEnabled() {
        return sdkCollectionEnabled;
    }

    /**
     * The title of the last GDPR consent message shown, or null when none was shown.
     */
    public static String getGDPRComplianceTitle() {
        return gdprComplianceTitle;
    }
}
