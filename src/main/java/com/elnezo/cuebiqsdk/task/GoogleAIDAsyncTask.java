/*
 * Fetches the device's Google advertising ID and its limit-ad-tracking flag off the main thread,
 * then reports to a callback on the main thread. doInBackground reads the first Context passed to
 * execute, logs both values and wraps them in a GoogleAIDInfo. An I/O or Play Services failure is
 * printed and turned into null. onPostExecute sends null to onError and any other result to
 * onSuccess.
 */
package com.elnezo.cuebiqsdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.elnezo.cuebiqsdk.ElnezoSDKImpl;
import com.elnezo.cuebiqsdk.model.wrapper.GoogleAIDInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GoogleAIDAsyncTask extends AsyncTask<Context, Void, GoogleAIDInfo> {

    private GoogleAIDCallback callback;

    public GoogleAIDAsyncTask(GoogleAIDCallback callback) {
        this.callback = callback;
    }

    @Override
    protected GoogleAIDInfo doInBackground(Context... contexts) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // Needs at least one Context argument; an empty call fails with an array index error,
            // which none of the catch blocks handles.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(contexts[0]);

            String googleAID = adInfo.getId();
            boolean isOptOut = adInfo.isLimitAdTrackingEnabled();

            ElnezoSDKImpl.log("GoogleTask -> GoogleAID: " + googleAID + " isOptOut: " + isOptOut);

            return new GoogleAIDInfo(googleAID, isOptOut);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(GoogleAIDInfo googleAIDInfo) {
        super.onPostExecute(googleAIDInfo);

        if (googleAIDInfo == null) {
            callback.onError();
        } else {
            callback.onSuccess(googleAIDInfo);
        }
    }
}
