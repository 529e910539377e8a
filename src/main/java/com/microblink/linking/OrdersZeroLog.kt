/*
 * Builds a log line for a successful orders result, showing its pagination's current and total
 * pages; invoking it throws unless results is a Results.Success.
 */
package com.microblink.linking

import com.microblink.linking.internal.OrdersPage
import com.microblink.linking.internal.Results

internal class OrdersZeroLog(
    private val results: Results<OrdersPage>
) : () -> String {
    override fun invoke(): String =
        (results as Results.Success<OrdersPage>)
            .let {
                "remaining orders is zero and ${it.data.pagination.currentPage} equals ${it.data.pagination.totalPages}"
            }
}
