package com.elnezo.cuebiqsdk.sdk2.models.serializer

/**
 * A subclass of a sealed type that SealedSerializer writes and reads by its subtype key.
 */
interface JsonSerializable {
    val subtype: String
}
