package com.elnezo.cuebiqsdk.sdk2.models

import com.elnezo.cuebiqsdk.sdk2.models.serializer.JsonSerializable

/**
 * What the SDK collects: locations, events, or both. Each subtype names itself with the key
 * SealedSerializer.forCategory maps back to it; the key has no backing field, so it stays out of
 * the serialized body.
 */
sealed class Category : JsonSerializable {
    class Location : Category() {
        override val subtype: String
            get() = "location"
    }

    class Event : Category() {
        override val subtype: String
            get() = "event"
    }

    class Both(val location: Location) : Category() {
        override val subtype: String
            get() = "both"
    }
}
