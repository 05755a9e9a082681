package com.elnezo.cuebiqsdk.kotlinfeat

/**
 * The outcome of a step that may fail: either a value of type T or an error of type E.
 * Each step below runs only on a success; a failure is passed along unchanged.
 */
sealed class QTry<out T, E> {
    class Success<out T, E>(val value: T) : QTry<T, E>()
    class Failure<out T, E>(val error: E) : QTry<T, E>()

    fun <R> map(transform: (T) -> R): QTry<R, E> = when (this) {
        is Success -> Success(transform(value))
        is Failure -> Failure(error)
    }

    fun <R> flatMap(transform: (T) -> QTry<R, E>): QTry<R, E> = when (this) {
        is Success -> transform(value)
        is Failure -> Failure(error)
    }

    /**
     * Keeps a success whose value passes the predicate; any other success becomes the failure
     * that errorOf builds from its value.
     */
    fun filter(predicate: (T) -> Boolean, errorOf: (T) -> E): QTry<T, E> = when (this) {
        is Success -> if (predicate(value)) this else Failure(errorOf(value))
        is Failure -> this
    }

    fun onSuccess(action: (T) -> Unit): QTry<T, E> {
        if (this is Success) {
            action(value)
        }
        return this
    }

    companion object {
        fun <T, E> succeeded(value: T): QTry<T, E> = Success(value)

        /**
         * Runs the block; an exception it throws becomes a GenericError failure.
         */
        fun <T> catching(block: () -> T): QTry<T, ElnezoError> = try {
            Success(block())
        } catch (e: Exception) {
            Failure(ElnezoError.GenericError(e))
        }
    }
}
