/*
 * Wraps a Throwable in a zero-argument function returning that same instance on every call.
 */
package com.microblink.linking.internal

internal class FailureCauseProvider(private val throwable: Throwable) : () -> Throwable {

    override operator fun invoke(): Throwable = throwable
}
