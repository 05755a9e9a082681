package com.elnezo.cuebiqsdk.kotlinfeat

/**
 * The errors a QTry of the SDK carries.
 */
sealed class ElnezoError {
    class GenericError(val throwable: Throwable) : ElnezoError()
}
