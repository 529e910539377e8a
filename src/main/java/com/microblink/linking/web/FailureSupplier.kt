/*
 * Supplier lambda that hands back one fixed exception each time it is invoked.
 */
package com.microblink.linking.web

internal class FailureSupplier(private val exception: Throwable) : () -> Throwable {
    override fun invoke(): Throwable {
        return exception
    }
}
