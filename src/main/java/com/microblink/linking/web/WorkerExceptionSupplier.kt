/*
 * Supplier lambda returning the one exception it was constructed with.
 */
package com.microblink.linking.web

internal class WorkerExceptionSupplier(private val exception: Throwable) : () -> Throwable {
    override fun invoke(): Throwable {
        return exception
    }
}
