/*
 * Supplies the wrapped throwable unchanged, returning the same instance on every call.
 */
package com.microblink.linking.internal

internal class ForwardedThrowable(private val throwable: Throwable) : () -> Throwable {
    override fun invoke(): Throwable = throwable
}
