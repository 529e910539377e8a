/*
 * Builds a log line giving how many orders a collection holds.
 */
package com.microblink.linking

import com.microblink.linking.internal.Order

internal class OrdersCollectionLog(
    private val orders: List<Order>
) : () -> String {
    override fun invoke(): String = "collection of orders ${orders.size}"
}
