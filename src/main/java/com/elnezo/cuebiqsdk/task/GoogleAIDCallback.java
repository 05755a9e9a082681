package com.elnezo.cuebiqsdk.task;

import com.elnezo.cuebiqsdk.model.wrapper.GoogleAIDInfo;

/**
 * Receives the result of GoogleAIDAsyncTask on the main thread.
 */
public interface GoogleAIDCallback {

    void onSuccess(GoogleAIDInfo googleAIDInfo);

    void onError();
}
