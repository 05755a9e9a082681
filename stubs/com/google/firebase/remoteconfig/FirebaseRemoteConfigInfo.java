// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (firebase-config), which
// no registry serves: what FirebaseRemoteConfig.getInfo() tells about its state.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
