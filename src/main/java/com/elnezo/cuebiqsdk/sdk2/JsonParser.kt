package com.elnezo.cuebiqsdk.sdk2

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.google.gson.Gson

/**
 * Converts models to and from JSON text with the given Gson (and the adapters registered on it);
 * a conversion that throws becomes a failure.
 */
class JsonParser(private val gson: Gson) {
    fun <T> fromObjectToJson(value: T, type: Class<T>): QTry<String, ElnezoError> =
        QTry.catching { gson.toJson(value, type) }

    fun <T> fromJsonToObject(json: String, type: Class<T>): QTry<T, ElnezoError> =
        QTry.catching { gson.fromJson(json, type) }
}
