// Stand-in for the log of the bundled location SDK's implementation (ElnezoSDKImpl), which is not
// in the source: the SDK's messages go to logcat under the tag "ElnezoSDK".
package com.elnezo.cuebiqsdk;

import android.util.Log;

public class ElnezoSDKImpl {

    public static void log(String message) {
        Log.d("ElnezoSDK", message);
    }
}
