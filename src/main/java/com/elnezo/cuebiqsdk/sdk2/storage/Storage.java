package com.elnezo.cuebiqsdk.sdk2.storage;

import kotlin.Unit;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;

/**
 * Raw JSON persistence behind CacheStorage; both operations return a QTry carrying ElnezoError.
 */
public interface  Storage {
    public QTry<String,ElnezoError> read();

    public QTry<Unit,ElnezoError>write(String json);
}
