/*
 * Turns the Elnezo SDK's data collection on or off from two inputs: the user's share-location
 * preference, and flags read through RemoteConfigManager. Collection is enabled only when both
 * allow it. In that case the GDPR mode first decides whether the consent message is shown or
 * consent is recorded directly.
 */
package com.pelvalix.weather.forecast.consent;

import android.app.Activity;

import com.elnezo.cuebiqsdk.ElnezoSDK;
import com.utility.DebugLog;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.remoteconfig.RemoteConfigManager;

public class ElnezoConsent {

    public static void updateConsent(Activity activity) {

        DebugLog.logd("\n"
                + "isEnableCubiqSDK: " + RemoteConfigManager.getInstance().isElnezoSdkEnabled()
                + "\n"
                + "MustShowGDPRComplianceValue: " + RemoteConfigManager.getInstance().getGdprComplianceMode());
        
        // isElnezoSdkEnabled returns false until remote config has been initialized, so before
        // that collection is always disabled.
        if (PreferenceHelper.isShareLocationData(activity) && RemoteConfigManager.getInstance().isElnezoSdkEnabled()) {
            DebugLog.loge("enableSDKCollection");

            // Remote config decides whether the Elnezo GDPR message is shown or consent is given directly
            if (RemoteConfigManager.getInstance().getGdprComplianceMode() == 1) {
                ElnezoSDK.initGDPRCompliance(activity, "Elnezo GDPR Compliance", 112);
            } else if (RemoteConfigManager.getInstance().getGdprComplianceMode() == 0) {
                ElnezoSDK.userGaveGDPRConsent(activity);
            }

            // A GDPR mode other than 0 or 1 skips both consent steps but still enables collection.
            ElnezoSDK.enableSDKCollection(activity);
        } else {
            DebugLog.loge("disableSDKCollection");
            ElnezoSDK.disableSDKCollection(activity);
        }
    }
}
