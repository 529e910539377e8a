/*
 * Wraps one Throwable as a function that returns that same instance on every call.
 */
package com.microblink.linking.internal

internal class ThrowableProvider(private val throwable: Throwable) : () -> Throwable {
    override fun invoke(): Throwable = throwable
}
