package com.microblink.linking.internal

/**
 * Hands back the same captured throwable on every call, building nothing new.
 */
internal class ThrowableSupplier(private val throwable: Throwable) : () -> Throwable {
    override fun invoke(): Throwable = throwable
}
