/*
 * Supplier lambda that returns the same held exception on every call.
 */
package com.microblink.linking.web

internal class CallbackExceptionSupplier(private val exception: Throwable) : () -> Throwable {
    override fun invoke(): Throwable {
        return exception
    }
}
