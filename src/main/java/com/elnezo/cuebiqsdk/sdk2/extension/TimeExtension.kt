package com.elnezo.cuebiqsdk.sdk2.extension

import java.util.TimeZone

/**
 * A new UTC TimeZone on each read, since a TimeZone can be changed by whoever holds it.
 */
val UTC: TimeZone
    get() = TimeZone.getTimeZone("UTC")
