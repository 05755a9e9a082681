package com.elnezo.cuebiqsdk.model.wrapper;

/**
 * The Google advertising id and whether its user opted out of ad tracking.
 */
public class GoogleAIDInfo {

    private final String googleAID;
    private final boolean isOptOut;

    public GoogleAIDInfo(String googleAID, boolean isOptOut) {
        this.googleAID = googleAID;
        this.isOptOut = isOptOut;
    }

    public String getGoogleAID() {
        return googleAID;
    }

    public boolean isOptOut() {
        return isOptOut;
    }
}
