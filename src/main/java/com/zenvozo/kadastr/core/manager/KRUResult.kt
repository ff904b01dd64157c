/*
 * Wraps an operation's outcome as either a value or the exception it failed with.
 */
package com.zenvozo.kadastr.core.manager

sealed class KRUResult<T> {
    class Success<T>(val value: T): KRUResult<T>()
    class Failure<T>(val exception: Exception): KRUResult<T>()
}
