/*
 * Wraps a string as the message of a plain Throwable.
 */
package com.microblink.linking.internal

internal fun String.asThrowable() = Throwable(this)
