/*
 * Constant lazy log message reporting orders in progress, naming brGetOrders.
 */
package com.microblink.linking.internal

internal object OrdersInProgressMessage : () -> String {

    override operator fun invoke(): String = "orders in progress (brGetOrders)"
}
