package com.microblink.linking.internal

/**
 * Supplies a failed cookie removal to the logger on demand.
 */
internal class CookieRemovalErrorSupplier(private val throwable: Throwable) : () -> Throwable {

    /**
     * Returns the same throwable on every call; it builds nothing new.
     */
    override operator fun invoke(): Throwable = throwable
}
