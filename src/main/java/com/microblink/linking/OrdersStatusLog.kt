/*
 * Builds a log line that shows an orders result through its string form, whatever its case.
 */
package com.microblink.linking

import com.microblink.linking.internal.OrdersPage
import com.microblink.linking.internal.Results

internal class OrdersStatusLog(
    private val results: Results<OrdersPage>
) : () -> String {
    override fun invoke(): String = "orders status $results"
}
