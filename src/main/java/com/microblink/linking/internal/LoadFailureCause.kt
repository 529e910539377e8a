/*
 * Wraps an existing throwable as a no-argument supplier that returns it unchanged.
 */
package com.microblink.linking.internal

internal class LoadFailureCause(private val cause: Throwable) : () -> Throwable {
    override fun invoke(): Throwable {
        return cause
    }

}
