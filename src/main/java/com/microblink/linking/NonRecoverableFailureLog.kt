/*
 * Builds a log line for a non-recoverable orders failure; invoking it throws unless results is a
 * Results.Failure.ErrorFailure.
 */
package com.microblink.linking

import com.microblink.linking.internal.OrdersPage
import com.microblink.linking.internal.Results

internal class NonRecoverableFailureLog(
    private val results: Results<OrdersPage>
) : () -> String {
    override fun invoke(): String =
        (results as Results.Failure.ErrorFailure)
            .let { "orders failure is non recoverable ${it.exception}" }
}
