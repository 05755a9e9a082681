package com.elnezo.cuebiqsdk.sdk2

object MathUtils {
    /**
     * The share of actual in max, from 0 to 100.
     */
    fun calculatePercentage(actual: Int, max: Int): Float = actual * 100f / max
}
