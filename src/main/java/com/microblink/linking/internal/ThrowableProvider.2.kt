package com.microblink.linking.internal

/**
 * Wraps a throwable as a supplier so the log call can pull it lazily.
 */
internal class ThrowableProvider(private val throwable: Throwable)  : () -> Throwable {
    override operator fun invoke(): Throwable = throwable
}
